/*
 * Passes a remove-button tap to the adapter's removeListener, which is read at tap time, with the
 * position captured when the row was bound.
 */
package meditation;

import android.view.View;

public final class SoundRemoveClickListener implements View.OnClickListener {
    public final SoundAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        adapter.removeListener.onRemoveClick(position);
    }

    public SoundRemoveClickListener(SoundAdapter soundAdapter, int i) {
        this.adapter = soundAdapter;
        this.position = i;
    }
}
