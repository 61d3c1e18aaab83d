/*
 * Installs a touch listener that scales a view to 95% and sets its alpha to 0.7 on ACTION_DOWN,
 * then restores both on ACTION_UP or ACTION_CANCEL.
 */
package utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shrinks and dims a view while it is pressed; the touch is not consumed, so clicks still fire.
 */
public final class ViewEffects {

    public static void applyPressEffect(View view) {
        // A view holds one touch listener, so this replaces any listener already set, such as a
        // RepeatTouchListener.
        view.setOnTouchListener((v, event) -> {
            boolean pressed = event.getAction() == MotionEvent.ACTION_DOWN;
            if (pressed || event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setScaleX(pressed ? 0.95f : 1f);
                v.setScaleY(pressed ? 0.95f : 1f);
                v.setAlpha(pressed ? 0.7f : 1f);
            }
            // Other actions, such as moves, leave the current scale and alpha as they are.
            return false;
        });
    }
}
