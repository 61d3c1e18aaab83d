/*
 * Uses FrequencyStepListener with a step of +0.1 and no upper bound: 7.4 becomes 7.5.
 */
package listeners;

import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Raises the beat frequency field by 0.1 Hz.
 */
public final class BeatIncrementListener extends FrequencyStepListener {

    public BeatIncrementListener(BinauralDetailActivity activity, EditText field) {
        super(activity, field, 0.1f);
    }
}
