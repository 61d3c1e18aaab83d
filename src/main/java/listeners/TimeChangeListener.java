/*
 * Turns each change of the picker into a length in seconds on DetailActivityNew;
 * SetTimeClickListener stores that length.
 */
package listeners;

import android.widget.TimePicker;

import com.pelrebex.meditation.music.DetailActivityNew;

/**
 * Keeps the custom duration in step with the picker: hours and minutes in seconds.
 */
public final class TimeChangeListener implements TimePicker.OnTimeChangedListener {
    public final DetailActivityNew activity;

    public TimeChangeListener(DetailActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // The picker's clock time is read as a duration: 1:30 gives 3600 + 1800 = 5400 s, and at
        // most 23:59 gives 86340 s.
        activity.customSeconds = hourOfDay * 60 * 60 + minute * 60;
    }
}
