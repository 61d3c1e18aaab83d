package listeners;

import com.pelrebex.meditation.music.DetailActivityNew;
import com.pelrebex.meditation.music.R;

import meditation.DurationAdapter;
import utils.PreferenceHelper;

/**
 * A gong choice: stores its index as "currentReminder" (0 = no gong), sets the gong icon and
 * closes the reminder dialog.
 */
public final class ReminderSelectListener implements DurationAdapter.DurationSelectListener {
    public final DetailActivityNew activity;

    public ReminderSelectListener(DetailActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onDurationSelected(int index) {
        PreferenceHelper.putInt(activity, "currentReminder", index);
        activity.gongButton.setImageResource(index != 0 ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_none);
        activity.reminderDialog.dismiss();
    }
}
