package listeners;

import android.view.View;
import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Lowers the beat frequency field by 0.1 Hz (not below 0); the player applies it on Set.
 */
public final class BeatDecrementListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;
    public final EditText field;

    public BeatDecrementListener(BinauralDetailActivity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        float value = Float.parseFloat(field.getText().toString()) - 0.1f;
        field.setText("" + Math.max(0, Math.round(value * 100) / 100f));
        activity.scheduleHideControls();
    }
}
