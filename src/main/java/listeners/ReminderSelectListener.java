package listeners;

import com.pelrebex.meditation.music.BinauralDetailActivity;
import com.pelrebex.meditation.music.R;

import meditation.DurationAdapter;
import utils.PreferenceHelper;

/**
 * A pick in the reminder gong list: stores it, shows the gong icon on or off and closes the list.
 */
public final class ReminderSelectListener implements DurationAdapter.DurationSelectListener {
    public final BinauralDetailActivity activity;

    public ReminderSelectListener(BinauralDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDurationSelected(int i) {
        PreferenceHelper.putInt(activity, "currentReminder", i);
        activity.gongButton.setImageResource(i != 0 ? R.drawable.ic_notifications_on : R.drawable.ic_notifications_none);
        activity.reminderDialog.dismiss();
    }
}
