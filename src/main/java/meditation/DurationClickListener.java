/*
 * Passes a duration row tap to the adapter's DurationSelectListener, which is read at tap time,
 * with the position captured when the row was bound.
 */
package meditation;

import android.view.View;

public final class DurationClickListener implements View.OnClickListener {

    public final DurationAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        adapter.listener.onDurationSelected(position);
    }

    public DurationClickListener(DurationAdapter durationAdapter, int i) {
        this.adapter = durationAdapter;
        this.position = i;
    }
}
