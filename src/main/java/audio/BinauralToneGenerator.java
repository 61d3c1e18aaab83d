/*
 * Builds one two-second loop of interleaved 16-bit stereo samples and loads it into a static
 * AudioTrack in the constructor. The caller sets loop points and plays the track; stop() halts it
 * and releases it only when shouldRelease was set first.
 */
package audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * A binaural tone in a static stereo AudioTrack: the left channel plays the carrier, the right one
 * the carrier plus the beat. The buffer lasts two seconds and each channel's frequency is rounded
 * to whole cycles in it (at most 0.25 Hz off), so looping the buffer has no seam.
 */
public final class BinauralToneGenerator {
    public static final int SAMPLE_RATE = 44100;
    public static final int FRAMES = SAMPLE_RATE * 2;

    public final AudioTrack audioTrack;
    /** Shorts in the buffer, two (left, right) per frame. */
    public final int sampleCount = FRAMES * 2;
    public float volume = 1f;
    /** When set, stop() also releases the track. */
    public boolean shouldRelease = false;

    public BinauralToneGenerator(float carrier, float beat) {
        // Cycles per two-second buffer: a carrier of 200 Hz gives 200 * 88200 / 44100 = 400
        // cycles, exactly 200 Hz; 200.1 Hz gives 400.2, rounded to 400.
        long leftCycles = Math.round(carrier * FRAMES / (double) SAMPLE_RATE);
        long rightCycles = Math.round((carrier + beat) * FRAMES / (double) SAMPLE_RATE);
        // Two bytes per short: 176400 shorts make a 352800-byte buffer, which is also the track's
        // buffer size.
        byte[] pcm = new byte[sampleCount * 2];
        for (int i = 0; i < FRAMES; i++) {
            // Frame i fills bytes i*4..i*4+3, left sample first, then right; i / FRAMES runs over
            // one whole buffer, so the sine ends where it began.
            putSample(pcm, i * 4, Math.sin(2 * Math.PI * leftCycles * i / FRAMES));
            putSample(pcm, i * 4 + 2, Math.sin(2 * Math.PI * rightCycles * i / FRAMES));
        }
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, pcm.length, AudioTrack.MODE_STATIC);
        // In static mode the whole buffer is written once here, before any play call.
        audioTrack.write(pcm, 0, pcm.length);
    }

    /** 16-bit little-endian sample. */
    private static void putSample(byte[] pcm, int offset, double value) {
        // The sine lies in -1..1, so the scaled value stays within 16-bit range and the cast
        // cannot wrap.
        short sample = (short) Math.round(value * Short.MAX_VALUE);
        pcm[offset] = (byte) sample;
        pcm[offset + 1] = (byte) (sample >> 8);
    }

    /** Stops the tone; the player reloads the static data before playing again. */
    public void stop() {
        // With shouldRelease set, the track is released right after stopping and cannot be played
        // again.
        audioTrack.stop();
        if (shouldRelease)
            audioTrack.release();
    }
}
