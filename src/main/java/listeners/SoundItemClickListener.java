/*
 * Opens DetailActivityNew's sound volume dialog when a sound in the strip is tapped.
 */
package listeners;

import android.view.View;

import com.pelrebex.meditation.music.DetailActivityNew;

/**
 * A tap on a sound of the player's strip opens the mixer dialog.
 */
public final class SoundItemClickListener implements View.OnClickListener {
    public final DetailActivityNew activity;

    public SoundItemClickListener(DetailActivityNew activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showSoundVolumeDialog();
    }
}
