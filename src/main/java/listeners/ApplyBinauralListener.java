/*
 * Rebuilds the binaural tone from the frequency dialog's fields. The old generator is stopped and
 * released and replaced by a new one on the activity. The new one keeps the old volume and resumes
 * looping when the player was playing.
 */
package listeners;

import android.view.View;
import android.widget.EditText;

import com.pelrebex.meditation.music.BinauralDetailActivity;

import audio.BinauralToneGenerator;

/**
 * Set in the frequency dialog: takes the typed carrier and beat, replaces the tone with one built
 * from them (same volume, playing if the old one was) and closes the dialog.
 */
public final class ApplyBinauralListener implements View.OnClickListener {
    public final BinauralDetailActivity activity;
    public final EditText beatField;
    public final EditText carrierField;

    public ApplyBinauralListener(BinauralDetailActivity activity, EditText beatField, EditText carrierField) {
        this.activity = activity;
        this.beatField = beatField;
        this.carrierField = carrierField;
    }

    @Override
    public void onClick(View view) {
        // A field that holds no number keeps the current frequency.
        Float carrier = FrequencyStepListener.number(carrierField), beat = FrequencyStepListener.number(beatField);
        if (carrier != null) activity.carrierFrequency = carrier;
        if (beat != null) activity.beatFrequency = beat;
        BinauralToneGenerator old = activity.toneGenerator;
        // The flag must be set before stop(), which releases the track only when it is set; the
        // old track is not used again.
        old.shouldRelease = true;
        old.stop();
        BinauralToneGenerator tone = new BinauralToneGenerator(activity.carrierFrequency, activity.beatFrequency);
        tone.volume = old.volume;
        // A new AudioTrack starts at full volume, so the old level is applied to both channels.
        tone.audioTrack.setStereoVolume(tone.volume, tone.volume);
        activity.toneGenerator = tone;
        if (activity.isPlaying) {
            // Loop points count frames: sampleCount / 2 = 88200, the whole two-second buffer, and
            // -1 loops it without end.
            tone.audioTrack.setLoopPoints(0, tone.sampleCount / 2, -1);
            tone.audioTrack.play();
        }
        activity.binauralSelectDialog.dismiss();
        activity.scheduleHideControls();
    }
}
