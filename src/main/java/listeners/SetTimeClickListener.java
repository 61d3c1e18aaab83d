/*
 * Applies the custom duration on DetailActivityNew. It stores choice 1 and the seconds last
 * written by TimeChangeListener, then restarts the countdown from zero.
 */
package listeners;

import android.view.View;

import com.pelrebex.meditation.music.DetailActivityNew;

import utils.PreferenceHelper;

/**
 * Set in the custom duration dialog: stores the picked length as duration choice 1 and restarts
 * the countdown from zero.
 */
public final class SetTimeClickListener implements View.OnClickListener {
    public final DetailActivityNew activity;

    public SetTimeClickListener(DetailActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, unlike in DurationSetListener; the stored values do not
        // depend on the order.
        activity.customTimeDialog.dismiss();
        PreferenceHelper.putInt(activity, "currentDuration", 1);
        PreferenceHelper.putInt(activity, "currentDurationSeconds", activity.customSeconds);
        activity.elapsedSeconds = 0;
        activity.reminderPlayed = false;
        activity.startCountdown();
    }
}
