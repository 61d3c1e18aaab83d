/*
 * Robolectric tests for the binaural player screen, each opened with a stored preset key. They
 * check that the generated stereo tone, the background music and the added sound layers start,
 * pause, resume and release together, and that the notification icon tracks that state. They also
 * check that the music, frequency, sound, timer, gong and save dialogs change the running session
 * and what is written back to preferences. Setup stores the presets and lists through
 * BinauralActivityTest's helpers and gives every media source a 60 s length. open() then builds
 * the screen and keeps its controller so a test can drive the lifecycle. The dialog helpers always
 * read the most recently shown dialog, so each must run after the click that opened the dialog it
 * targets.
 */
package com.pelrebex.meditation.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import meditation.BinauralCategoryAdapter;
import meditation.SoundAdapter;
import model.BinauralCategory;
import model.SoundItem;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class BinauralDetailActivityTest {
    /**
     * Application context shared by the preference reads and writes, the notification lookup and
     * the intents.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Kept from the latest open() so a test can pause, stop and destroy that same screen.
     */
    private ActivityController<BinauralDetailActivity> controller;

    @Before
    public void setUp() {
        BinauralActivityTest.storePresets(ctx);
        BinauralActivityTest.fillLists();
        // Every data source the screen opens reports a 60000 ms length and no preparation delay,
        // so players prepare and start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private BinauralDetailActivity open(String key) {
        // The screen reads the preset under "currentCat"; "currentName" carries the title it is
        // given.
        Intent intent = new Intent(ctx, BinauralDetailActivity.class).putExtra("currentCat", key)
                .putExtra("currentName", "Preset");
        // setup() takes the screen through create, start and resume, so playback has already begun
        // when this returns.
        controller = Robolectric.buildActivity(BinauralDetailActivity.class, intent).setup();
        return controller.get();
    }

    private BinauralCategory stored(String key) {
        // Parses the JSON stored under the key, letting a test edit a preset before opening or
        // inspect what the screen saved.
        return new Gson().fromJson(PreferenceHelper.getString(ctx, key, ""), BinauralCategory.class);
    }

    /**
     * The generic return lets callers assign to any View subtype without a cast; a wrong type only
     * fails at the assignment. Reads only the latest dialog.
     */
    private static <T extends View> T dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    private static void clickRow(int recyclerId, int position) {
        // BinauralActivityTest.row supplies the holder at that adapter position in the dialog's
        // list, and clicking its item view acts like a tap on the row.
        BinauralActivityTest.row(dialogView(recyclerId), position).itemView.performClick();
    }

    /** Upward zero crossings of one channel in the looped buffer = whole cycles. */
    private static int cycles(byte[] pcm, int channel) {
        // The count of frames where the sample goes from below zero to zero or above, one per
        // whole cycle in a looped buffer.
        int count = 0;
        // Each frame is 16-bit stereo, two channels of two bytes, so 4 bytes; a trailing partial
        // frame is ignored.
        int frames = pcm.length / 4;
        for (int i = 0; i < frames; i++) {
            // p is the previous frame, wrapping from frame 0 to the last frame so a crossing
            // across the loop seam still counts; the offset is frame × 4 plus 0 for left or 2 for
            // right. With 1000 frames, i = 0 gives p = 999 × 4 + channel × 2.
            int p = (i + frames - 1) % frames * 4 + channel * 2, c = i * 4 + channel * 2;
            // Rebuilds each little-endian sample: the low byte is masked to unsigned, the
            // sign-extended high byte is shifted up, and the cast to short keeps the sign, so
            // bytes 0x00, 0xFF read as -256.
            if ((short) ((pcm[p] & 0xff) | pcm[p + 1] << 8) < 0 && (short) ((pcm[c] & 0xff) | pcm[c + 1] << 8) >= 0)
                count++;
        }
        return count;
    }

    private int notificationIcon() {
        // The single posted notification's layout is inflated into a FrameLayout so the pause
        // image's drawable resource can be read back.
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        View view = all.get(0).contentView.apply(ctx, new FrameLayout(ctx));
        return shadowOf(((ImageView) view.findViewById(R.id.imgPause)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Adds music at 0.6 and a fire sound at 0.3 to the stored binCat2 before opening, so every
     * kind of player starts at once.
     */
    @Test
    public void playerStartsToneMusicAndSoundsAndTogglesThem() {
        BinauralCategory preset = stored("binCat2");
        preset.backgroundMusic = "soft_water";
        preset.musicVolume = 0.6f;
        preset.sounds.add(new SoundItem(0.3f, "n_fire", "ic_fire_fill", "ic_fire_nofill"));
        PreferenceHelper.putString(ctx, "binCat2", new Gson().toJson(preset));
        // Every buffer written to an AudioTrack while the screen opens is collected; the listener
        // is removed right after so later writes do not append.
        List<byte[]> written = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> written.add(data);
        ShadowAudioTrack.addAudioDataListener(listener);
        BinauralDetailActivity a = open("binCat2");
        ShadowAudioTrack.removeAudioDataListener(listener);

        // 2 s of 180 Hz on the left, 190.6 Hz (rounded to whole cycles) on the right
        assertEquals(360, cycles(written.get(0), 0));
        assertEquals(381, cycles(written.get(0), 1));
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, a.toneGenerator.audioTrack.getPlayState());
        assertTrue(a.musicPlayer.isPlaying());
        assertTrue(a.players.get(0).isPlaying());
        // The sound item's 0.3 volume is applied to its player.
        assertEquals(0.3f, shadowOf(a.players.get(0)).getLeftVolume(), 1e-4);
        assertEquals(R.drawable.ic_pause_circle, notificationIcon());

        // Pausing stops the tone track outright (PLAYSTATE_STOPPED), pauses both players and
        // switches the notification to the play icon; a second click restores all three.
        a.pauseButton.performClick();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, a.toneGenerator.audioTrack.getPlayState());
        assertFalse(a.musicPlayer.isPlaying() || a.players.get(0).isPlaying());
        assertEquals(R.drawable.ic_play_circle, notificationIcon());

        a.pauseButton.performClick();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, a.toneGenerator.audioTrack.getPlayState());
        assertTrue(a.musicPlayer.isPlaying() && a.players.get(0).isPlaying());
        assertEquals(R.drawable.ic_pause_circle, notificationIcon());

        // The tone volume is the wave bar's progress divided by maxVolume, so progress 3 gives 3 /
        // maxVolume.
        a.waveVolumeSeekBar.setProgress(3);
        assertEquals(3f / a.maxVolume, a.toneGenerator.volume, 1e-4);
        // The music bar scales by maxVolume the same way, and the result reaches the music
        // player's volume.
        a.volumeSeekBar.setProgress(6);
        assertEquals(6f / a.maxVolume, shadowOf(a.musicPlayer).getLeftVolume(), 1e-4);

        // Leaving while paused frees the tone and the players.
        a.pauseButton.performClick();
        controller.pause().stop().destroy();
        // A released AudioTrack reports STATE_UNINITIALIZED, and END is the shadow player's state
        // after release.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, a.toneGenerator.audioTrack.getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.musicPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(a.players.get(0)).getState());
    }

    @Test
    public void musicDialogSwitchesAndRemovesMusic_frequencyDialogRebuildsTone() {
        BinauralDetailActivity a = open("binCat2");
        // Choosing the temple row sets the session's music to "temple" and starts a player; the
        // reference is kept to prove that choosing no music stops that same instance.
        a.backgroundButton.performClick();
        dialogView(R.id.relTemple).performClick();
        assertEquals("temple", a.session.backgroundMusic);
        MediaPlayer temple = a.musicPlayer;
        assertTrue(temple.isPlaying());
        a.backgroundButton.performClick();
        dialogView(R.id.relNoMusic).performClick();
        assertEquals("", a.session.backgroundMusic);
        assertFalse(temple.isPlaying());

        // The carrier starts at 180 Hz; a press held 450 ms, then released, followed by a 500 ms
        // idle, leaves the field at 182.0.
        a.waveButton.performClick();
        long now = SystemClock.uptimeMillis();
        View add = dialogView(R.id.imgCAdd);
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        add.dispatchTouchEvent(MotionEvent.obtain(now, now + 450, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("182.0", ((EditText) dialogView(R.id.edtCarrier)).getText().toString());
        // One quick tap on beat minus moves the beat from 10.6 (190.6 − 180) to 10.5, a step of
        // 0.1.
        View beatMinus = dialogView(R.id.imgBMinus);
        beatMinus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        beatMinus.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // The old track is kept so the test can show that Set releases it and starts a new one
        // with the new frequencies.
        AudioTrack old = a.toneGenerator.audioTrack;
        dialogView(R.id.btnSet).performClick();
        assertEquals(182f, a.carrierFrequency, 1e-4);
        assertEquals(10.5f, a.beatFrequency, 1e-4);
        assertNotSame(old, a.toneGenerator.audioTrack);
        assertEquals(AudioTrack.STATE_UNINITIALIZED, old.getState());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, a.toneGenerator.audioTrack.getPlayState());
    }

    @Test
    public void soundsAreAddedUpToThreeWithoutRepeatsAndMixed() {
        // binCat1 is opened with no sounds, so the first addition lands at index 0.
        BinauralDetailActivity a = open("binCat1");
        a.addSoundButton.performClick();
        clickRow(R.id.recMusic, 0);
        assertEquals("m_accordion", a.session.sounds.get(0).name);
        assertTrue(a.players.get(0).isPlaying());
        dialogView(R.id.relAddSound).performClick();
        // After the accordion is added, the add list offers 2 music choices.
        assertEquals(2, a.musicChoices.size());
        // Row 0 is now a different music item, m_bass, as index 0 shows after the first sound is
        // removed.
        clickRow(R.id.recMusic, 0);
        dialogView(R.id.relAddSound).performClick();
        clickRow(R.id.recNature, 0);
        // A third sound reaches the limit, so the add button hides.
        assertEquals(3, a.players.size());
        assertEquals(View.GONE, a.addSoundButton.getVisibility());

        RecyclerView mixer = dialogView(R.id.recSounds);
        ((SoundAdapter.SoundViewHolder) BinauralActivityTest.row(mixer, 1)).volumeBar.setProgress(70);
        assertEquals(0.7f, shadowOf(a.players.get(1)).getLeftVolume(), 1e-4);
        MediaPlayer first = a.players.get(0);
        ((SoundAdapter.SoundViewHolder) BinauralActivityTest.row(mixer, 0)).removeButton.performClick();
        assertFalse(first.isPlaying());
        assertEquals("m_bass", a.session.sounds.get(0).name);
        assertEquals(View.VISIBLE, a.addSoundButton.getVisibility());
    }

    @Test
    public void timerCustomDurationAndGong() {
        BinauralDetailActivity a = open("binCat1");
        a.timerButton.performClick();
        // Row 2 is stored as index 2 in currentDuration and shows 05:00 once the main looper has
        // run.
        clickRow(R.id.recDuration, 2);
        assertEquals(2, PreferenceHelper.getInt(ctx, "currentDuration", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05:00", a.timeText.getText().toString());
        // 3.5 s of looper time ticks three whole seconds, from 05:00 to 04:57.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("04:57", a.timeText.getText().toString());

        a.timerButton.performClick();
        // Row 1 opens the time picker; 1 h 30 min is stored as 5400 seconds with index 1 and is
        // shown as HH:MM:SS because it exceeds an hour.
        clickRow(R.id.recDuration, 1);
        TimePicker picker = dialogView(R.id.timePicker);
        picker.setHour(1);
        picker.setMinute(30);
        dialogView(R.id.btnSet).performClick();
        assertEquals(1, PreferenceHelper.getInt(ctx, "currentDuration", 0));
        assertEquals(5400, PreferenceHelper.getInt(ctx, "currentDurationSeconds", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01:30:00", a.timeText.getText().toString());

        a.gongButton.performClick();
        // Choosing gong row 1 stores index 1, switches the gong icon to its on state and closes
        // the dialog.
        clickRow(R.id.recDuration, 1);
        assertEquals(1, PreferenceHelper.getInt(ctx, "currentReminder", 0));
        assertEquals(R.drawable.ic_notifications_on, shadowOf(a.gongButton.getDrawable()).getCreatedFromResId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveStoresNewCustomPresetWhichTheListShows() {
        BinauralDetailActivity a = open("binCat1");
        // The field is set directly to stand for a user edit; saving a preset that is not custom
        // opens a name dialog.
        a.carrierFrequency = 250f;
        a.saveButton.performClick();
        ((EditText) dialogView(R.id.edtName)).setText("Mine");
        dialogView(R.id.btnSet).performClick();
        // The preset count rises to 13, and the new custom preset is stored under binCat12 with
        // the edited carrier and binCat1's stored beat of 14.
        assertEquals(13, PreferenceHelper.getInt(ctx, "binCatCount", 0));
        BinauralCategory saved = stored("binCat12");
        assertTrue(saved.isCustom);
        assertEquals("Mine", saved.title);
        assertEquals("bin_custom_back", saved.id);
        assertEquals(250f, saved.carrierFrequency, 1e-4);
        assertEquals(14f, saved.beatFrequency, 1e-4);

        BinauralActivity list = Robolectric.buildActivity(BinauralActivity.class).setup().get();
        // A freshly built list screen shows the new preset as its twelfth entry.
        assertEquals("Mine", list.categories.get(11).title);
    }

    @Test
    public void clearedFrequencyFieldsKeepTheFrequenciesAndAnEmptyNameSavesTheDefaultName() {
        BinauralDetailActivity a = open("binCat1");
        float carrier = a.carrierFrequency, beat = a.beatFrequency;
        a.waveButton.performClick();
        EditText carrierField = dialogView(R.id.edtCarrier);
        // With both fields empty, a tap on carrier add leaves the field empty, and Set keeps the
        // frequencies the screen already had.
        carrierField.setText("");
        ((EditText) dialogView(R.id.edtBeat)).setText("");
        long now = SystemClock.uptimeMillis();
        View add = dialogView(R.id.imgCAdd);
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("", carrierField.getText().toString());
        dialogView(R.id.btnSet).performClick();
        assertEquals(carrier, a.carrierFrequency, 1e-4);
        assertEquals(beat, a.beatFrequency, 1e-4);

        a.saveButton.performClick();
        // Saving with no name typed stores the default category name, which the list shows at row
        // 11.
        dialogView(R.id.btnSet).performClick();
        BinauralActivity list = Robolectric.buildActivity(BinauralActivity.class).setup().get();
        assertEquals(ctx.getString(R.string.text_cat_name), ((BinauralCategoryAdapter.CategoryViewHolder)
                BinauralActivityTest.row(list.recyclerView, 11)).label.getText().toString());
    }

    @Test
    public void saveOnCustomPresetKeepsFrequenciesAndBackStoresThem() {
        // A copy of binCat3 marked custom is stored as binCat12, so save acts on an existing
        // custom preset.
        BinauralCategory custom = stored("binCat3");
        custom.isCustom = true;
        PreferenceHelper.putString(ctx, "binCat12", new Gson().toJson(custom));
        BinauralDetailActivity a = open("binCat12");
        a.carrierFrequency = 120f;
        a.beatFrequency = 7f;
        a.saveButton.performClick();
        // Saving a custom preset only shows the saved toast; no name dialog is ever built.
        assertEquals(ctx.getString(R.string.text_saved), ShadowToast.getTextOfLatestToast());
        assertNull(a.saveNameDialog);
        // Back writes the current frequencies to the same key, keeps its id and leaves the preset
        // count at 12.
        a.onBackPressed();
        BinauralCategory saved = stored("binCat12");
        assertEquals(120f, saved.carrierFrequency, 1e-4);
        assertEquals(7f, saved.beatFrequency, 1e-4);
        assertEquals("bin_custom_back", saved.id);
        assertEquals(12, PreferenceHelper.getInt(ctx, "binCatCount", 0));
    }
}
