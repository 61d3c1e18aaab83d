/*
 * Uses FrequencyStepListener with a step of -0.1: 7.5 becomes 7.4, and 0.05 becomes 0.0 instead of
 * going negative.
 */
package listeners;

import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Lowers the beat frequency field by 0.1 Hz (not below 0).
 */
public final class BeatDecrementListener extends FrequencyStepListener {

    public BeatDecrementListener(BinauralDetailActivity activity, EditText field) {
        super(activity, field, -0.1f);
    }
}
