/*
 * Passes each seek-bar progress change, from 0 to 100 as SoundAdapter sets the bar, together with
 * the row index to the adapter's VolumeListener. The start and end of a touch are ignored.
 */
package meditation;

import android.widget.SeekBar;

public final class VolumeChangeListener implements SeekBar.OnSeekBarChangeListener {

    public final int index;
    public final SoundAdapter adapter;

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The progress is passed on whether or not fromUser is set, so changes made from code
        // reach the listener as well.
        adapter.volumeListener.onVolumeChanged(index, progress);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    public VolumeChangeListener(SoundAdapter soundAdapter, int i) {
        this.adapter = soundAdapter;
        this.index = i;
    }
}
