/*
 * Turns each change of the picker into a length in seconds on BinauralDetailActivity;
 * DurationSetListener stores that length.
 */
package listeners;

import android.widget.TimePicker;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Keeps the binaural player's custom duration in step with the picker (hours and minutes).
 */
public final class TimeChangedListener implements TimePicker.OnTimeChangedListener {
    public final BinauralDetailActivity activity;

    public TimeChangedListener(BinauralDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // For example, 0:45 gives 2700 s and 2:00 gives 7200 s; seconds are always a whole number
        // of minutes.
        activity.customDurationSeconds = hourOfDay * 60 * 60 + minute * 60;
    }
}
