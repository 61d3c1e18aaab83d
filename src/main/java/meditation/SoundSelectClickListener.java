/*
 * Forwards a row click from SoundListAdapter to the adapter's selectListener, passing the row
 * position fixed when the listener was created.
 */
package meditation;

import android.view.View;

/**
 * A click reports the bind-time position to the adapter's selectListener through onSoundSelected.
 */
public final class SoundSelectClickListener implements View.OnClickListener {
    public final SoundListAdapter adapter;
    public final int position;

    @Override
    public final void onClick(View view) {
        // selectListener is read at click time, but the position is fixed at bind time, so a row
        // that moves without being rebound reports its old index.
        adapter.selectListener.onSoundSelected(position);
    }

    public SoundSelectClickListener(SoundListAdapter soundListAdapter, int i) {
        this.adapter = soundListAdapter;
        this.position = i;
    }
}
