package listeners;

import android.view.View;
import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Raises the beat frequency field by 0.1 Hz; the player applies it on Set.
 */
public final class BeatIncrementListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;
    public final EditText field;

    public BeatIncrementListener(BinauralDetailActivity activity, EditText field) {
        this.activity = activity;
        this.field = field;
    }

    @Override
    public void onClick(View view) {
        float value = Float.parseFloat(field.getText().toString()) + 0.1f;
        field.setText("" + (Math.round(value * 100) / 100f));
        activity.scheduleHideControls();
    }
}
