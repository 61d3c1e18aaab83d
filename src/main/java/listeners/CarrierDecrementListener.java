/*
 * Uses FrequencyStepListener with a step of -1: 200 becomes 199.0, and 0.5 becomes 0.0 rather than
 * -0.5.
 */
package listeners;

import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Lowers the carrier frequency field by 1 Hz (not below 0).
 */
public final class CarrierDecrementListener extends FrequencyStepListener {

    public CarrierDecrementListener(BinauralDetailActivity activity, EditText field) {
        super(activity, field, -1f);
    }
}
