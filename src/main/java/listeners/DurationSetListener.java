/*
 * Applies the custom duration on the binaural player. It stores position 1 and the length last
 * written by TimeChangedListener, then restarts the countdown.
 */
package listeners;

import android.view.View;

import com.pelrebex.meditation.music.BinauralDetailActivity;

import utils.PreferenceHelper;

/**
 * Set in the custom duration dialog: stores the picked length as the custom duration (position 1)
 * and restarts the countdown from zero.
 */
public final class DurationSetListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;

    public DurationSetListener(BinauralDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Both preference values are written before startCountdown is called.
        PreferenceHelper.putInt(activity, "currentDuration", 1);
        PreferenceHelper.putInt(activity, "currentDurationSeconds", activity.customDurationSeconds);
        // elapsedSeconds and reminderPlayed are reset together, so the new run starts from zero
        // with its reminder state cleared.
        activity.elapsedSeconds = 0;
        activity.reminderPlayed = false;
        activity.startCountdown();
        activity.customDurationDialog.dismiss();
    }
}
