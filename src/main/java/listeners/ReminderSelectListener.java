/*
 * Handles a gong choice on either player screen; each instance serves exactly one screen. It
 * stores the chosen index under "currentReminder", sets the matching gong icon and dismisses that
 * screen's reminder dialog.
 */
package listeners;

import com.pelrebex.meditation.music.BinauralDetailActivity;
import com.pelrebex.meditation.music.DetailActivityNew;
import com.pelrebex.meditation.music.R;

import meditation.DurationAdapter;
import utils.PreferenceHelper;

/**
 * A gong choice: stores its index as "currentReminder" (0 = no gong), sets the gong icon and
 * closes the reminder dialog, on either player screen.
 */
public final class ReminderSelectListener implements DurationAdapter.DurationSelectListener {
    public final DetailActivityNew activity;
    public final BinauralDetailActivity binauralActivity;

    /**
     * Each constructor sets one screen and leaves the other null, and onDurationSelected checks
     * which one is set.
     */
    public ReminderSelectListener(DetailActivityNew activity) {
        this.activity = activity;
        this.binauralActivity = null;
    }

    public ReminderSelectListener(BinauralDetailActivity binauralActivity) {
        this.activity = null;
        this.binauralActivity = binauralActivity;
    }

    @Override
    public void onDurationSelected(int index) {
        // Takes the binaural branch and returns early; otherwise activity is used, so it must be
        // non-null.
        if (binauralActivity != null) {
            PreferenceHelper.putInt(binauralActivity, "currentReminder", index);
            // Index 0 shows ic_notifications_none; any other index, such as 2, shows
            // ic_notifications_on.
            binauralActivity.gongButton.setImageResource(index != 0 ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_none);
            binauralActivity.reminderDialog.dismiss();
            return;
        }
        PreferenceHelper.putInt(activity, "currentReminder", index);
        activity.gongButton.setImageResource(index != 0 ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_none);
        activity.reminderDialog.dismiss();
    }
}
