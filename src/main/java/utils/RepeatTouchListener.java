/*
 * Turns a press-and-hold into repeated clicks. onTouch fires the click at once on ACTION_DOWN and
 * waits 400 ms; then the repeat runnable fires it every 100 ms until ACTION_UP or ACTION_CANCEL
 * removes it. All posts go through one main-looper handler, so the clicks run on the UI thread.
 */
package utils;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Fires the click when pressed and keeps firing it while the view is held.
 */
public final class RepeatTouchListener implements View.OnTouchListener {
    public final View.OnClickListener clickListener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on each press and read by repeat, so repeated clicks go to the view pressed last.
     */
    public View touchedView;

    /**
     * Reposts itself after each click, so the loop lasts until removeCallbacks stops it.
     */
    public final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            clickListener.onClick(touchedView);
            handler.postDelayed(this, 100);
        }
    };

    public RepeatTouchListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = view;
                // Clears any leftover repeat before starting a new one, so one listener never runs
                // two loops at once.
                handler.removeCallbacks(repeat);
                clickListener.onClick(view);
                handler.postDelayed(repeat, 400);
                // Consuming the event means the view's own click handling does not run; clicks
                // come only from clickListener.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeat);
                return true;
        }
        // Moves are not handled, so sliding the finger off the view does not stop the repeat; only
        // UP or CANCEL does.
        return false;
    }
}
