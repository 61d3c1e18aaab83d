/*
 * Opens the binaural player's sound mixer dialog when the strip of sounds is tapped.
 */
package listeners;

import android.view.View;

import com.pelrebex.meditation.music.BinauralDetailActivity;

/**
 * A tap on the binaural player's strip of sounds opens the sound mixer.
 */
public final class PlaylistClickListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;

    public PlaylistClickListener(BinauralDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showSoundMixerDialog();
    }
}
