/*
 * Uses FrequencyStepListener with a step of +1 and no upper bound: 200 becomes 201.0.
 */
package listeners;

import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Raises the carrier frequency field by 1 Hz.
 */
public final class CarrierIncrementListener extends FrequencyStepListener {

    public CarrierIncrementListener(BinauralDetailActivity activity, EditText field) {
        super(activity, field, 1f);
    }
}
