/*
 * Base class for the frequency step buttons: subclasses only fix the step. A click parses the
 * field, adds the step and writes the result back. The player does not change until
 * ApplyBinauralListener reads the fields.
 */
package listeners;

import android.view.View;
import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * Steps a frequency field by a fixed amount, rounded to 2 decimals and, when lowering, not below 0;
 * a field that holds no number is left as it is. The player applies it on Set.
 */
public class FrequencyStepListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;
    public final EditText field;
    public final float step;

    public FrequencyStepListener(BinauralDetailActivity activity, EditText field, float step) {
        this.activity = activity;
        this.field = field;
        this.step = step;
    }

    @Override
    public void onClick(View view) {
        Float number = number(field);
        if (number != null) {
            // Rounding to hundredths removes float drift: 7.4 + 0.1 may come out as 7.5000001,
            // which is stored as 7.5.
            float value = Math.round((number + step) * 100) / 100f;
            // Clamping applies only to negative steps, so increments are unbounded; "" + float
            // shows a whole value as "201.0".
            field.setText("" + (step < 0 ? Math.max(0, value) : value));
        }
        // Runs even when the field held no number, so the controls' hide timer restarts on every
        // tap.
        activity.scheduleHideControls();
    }

    /** The field's frequency, or null when it holds no number (e.g. it was cleared). */
    static Float number(EditText field) {
        try {
            // An empty field throws NumberFormatException and yields null; parseFloat ignores
            // surrounding spaces.
            return Float.parseFloat(field.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
