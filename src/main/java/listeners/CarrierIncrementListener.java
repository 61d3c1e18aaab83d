package listeners;

import android.view.View;
import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Raises the carrier frequency field by 1 Hz; the player applies it on Set.
 */
public final class CarrierIncrementListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;
    public final EditText field;

    public CarrierIncrementListener(BinauralDetailActivity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        float value = Float.parseFloat(field.getText().toString()) + 1f;
        field.setText("" + (Math.round(value * 100) / 100f));
        activity.scheduleHideControls();
    }
}
