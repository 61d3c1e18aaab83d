package listeners;

import android.view.View;
import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Lowers the carrier frequency field by 1 Hz (not below 0); the player applies it on Set.
 */
public final class CarrierDecrementListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;
    public final EditText field;

    public CarrierDecrementListener(BinauralDetailActivity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        float value = Float.parseFloat(field.getText().toString()) - 1f;
        field.setText("" + Math.max(0, Math.round(value * 100) / 100f));
        activity.scheduleHideControls();
    }
}
