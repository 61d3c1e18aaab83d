/*
 * Robolectric tests for the main sound player screen opened with a stored category. They cover
 * looping playback at stored volumes, the pause toggle, device-volume control, controls that hide
 * after 20 s, and notification actions. They also cover the add-sound dialog and mixer, the timer
 * and gong, saving on back with the review counter, and closing when no timer options exist. setUp
 * refills the shared Constants lists and option lists and registers a media source for each raw
 * resource, so MediaPlayer.create succeeds. openCat1 stores a one-sound category under CAT1, and
 * reopen then builds a resumed screen for that key.
 */
package com.pelrebex.meditation.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import model.Category;
import model.DurationOption;
import model.SoundItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;

import utils.AdsConstants;
import utils.AdsUtil;
import utils.Constants;
import utils.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityNewTest {
    /**
     * 600000 ms length with no preparation delay; it is static and package-visible so
     * MainActivityTest can register the player's sources with it.
     */
    static final ShadowMediaPlayer.MediaInfo INFO = new ShadowMediaPlayer.MediaInfo(600000, 0);
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Reads the STREAM_MUSIC level that the seek bars and volume keys change.
     */
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

    @Before
    public void setUp() {
        // The shared lists as MainActivity's LoadDataTask fills them.
        fill(Constants.BIRD_ITEMS, "a_birds ic_bird_1_fill", "a_birds2 ic_bird_2_fill");
        fill(Constants.MUSIC_ITEMS, "m_accordion ic_accordion_fill", "m_bass ic_bass_fill", "m_flute ic_flute_fill",
                "m_flute2 ic_flute_fill2", "m_guitar ic_guitar_1_fill", "m_guitar2 ic_guitar_2_fill", "m_guitar3 ic_guitar_3_fill",
                "m_piano ic_piano_fill", "m_piano2 ic_piano_fill2", "m_piano3 ic_piano_fill3", "m_tabla ic_tabla_fill");
        fill(Constants.NATURE_ITEMS, "n_fire ic_fire_fill", "n_rain ic_rain_fill", "n_thunderstorm ic_thunderstorm_fill",
                "n_waterdrop ic_drop_fill", "n_waves ic_wave_fill", "n_wind ic_wind_fill");
        // Labels use the localized unit strings, but only the seconds values drive the timer.
        String min = app.getString(R.string.text_minute), h = app.getString(R.string.text_hours), sec = app.getString(R.string.text_second);
        // Index 0 is no timer and index 1 opens the custom picker; minute options follow from
        // index 2, so index 2 is 5 min = 300 s. There are 12 options in all.
        Constants.TIMER_OPTIONS.clear();
        Constants.TIMER_OPTIONS.add(new DurationOption(app.getString(R.string.text_no_timer), 0));
        Constants.TIMER_OPTIONS.add(new DurationOption(app.getString(R.string.text_custom_duration), 0));
        for (int m : new int[]{5, 10, 15, 20, 30, 45}) Constants.TIMER_OPTIONS.add(new DurationOption(m + " " + min, m * 60));
        for (int n : new int[]{1, 2, 4, 8}) Constants.TIMER_OPTIONS.add(new DurationOption(n + " " + h, n * 3600));
        // Index 0 is no gong and index 1 is 15 s; there are 8 options.
        Constants.GONG_OPTIONS.clear();
        Constants.GONG_OPTIONS.add(new DurationOption(app.getString(R.string.text_no_gong), 0));
        Constants.GONG_OPTIONS.add(new DurationOption("15 " + sec, 15));
        Constants.GONG_OPTIONS.add(new DurationOption("30 " + sec, 30));
        for (int m : new int[]{1, 2, 3, 5, 10}) Constants.GONG_OPTIONS.add(new DurationOption(m + " " + min, m * 60));
        // Cleared so the back test sees only its own review request.
        AdsConstants.reviewRequested = false;
        // Registers the sources of the category's main sound and of the gong.
        for (String raw : new String[]{"morning_relaxation", "reminder_gong"}) media(raw);
    }

    /**
     * Each item is "name icon", and both icon fields get the same name; the 0.4 given here is the
     * volume a newly added sound starts at.
     */
    private void fill(ArrayList<SoundItem> list, String... items) {
        list.clear();
        for (String item : items) {
            String[] p = item.split(" ");
            list.add(new SoundItem(0.4f, p[0], p[1], p[1]));
            media(p[0]);
        }
    }

    /** The host's part: MediaPlayer.create(ctx, R.raw.x) reads this data source. */
    static void media(String raw) {
        Context app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
                + AdsUtil.getResourceId(app, "raw", raw)), INFO);
    }

    /** Stores the morning category as MainActivity's defaults do and opens it as its tile does. */
    private DetailActivityNew openCat1() {
        Category category = new Category();
        category.title = app.getString(R.string.text_morning);
        category.id = "morning_relaxation";
        category.key = "morning_relaxation";
        category.volume = 1.0f;
        // One bird sound at 0.2; its name is left out of the animal list the add dialog offers.
        category.sounds.add(new SoundItem(0.2f, "a_birds", "ic_bird_1_fill", "ic_bird_1_nofil"));
        // Stored as JSON under CAT1, where the screen reads it through the "currentCat" extra.
        PreferenceHelper.putString(app, Constants.CAT1, new Gson().toJson(category));
        return reopen(Constants.CAT1);
    }

    private DetailActivityNew reopen(String key) {
        // Each call builds a new screen, so it also serves to reopen after back has closed one.
        Intent intent = new Intent(app, DetailActivityNew.class).putExtra("currentCat", key).putExtra("currentName", "Tile");
        return Robolectric.buildActivity(DetailActivityNew.class, intent).setup().get();
    }

    private static void idle(long seconds) {
        // Advances the main looper clock by whole seconds and runs whatever falls due, which
        // drives the timer and the controls' hide delay.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static View row(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out its rows; otherwise
        // findViewHolderForAdapterPosition can return null and itemView throws.
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(Dialog dialog, int listId, int position) {
        return row((RecyclerView) dialog.findViewById(listId), position);
    }

    private static int icon(ImageView view) {
        // The resource id the shown drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static float volume(MediaPlayer player) {
        // The left volume last set on the player.
        return shadowOf(player).getLeftVolume();
    }

    private int deviceVolume() {
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Test
    public void playbackLoopsAtStoredVolumesTogglesSetsVolumeAndHidesControls() {
        DetailActivityNew a = openCat1();
        MediaPlayer extra = a.soundPlayers.get(0);
        // Both players loop, the main one at the category's 1.0 and the extra one at its stored
        // 0.2.
        assertTrue(a.mainPlayer.isPlaying() && a.mainPlayer.isLooping() && extra.isPlaying() && extra.isLooping());
        assertEquals(1.0f, volume(a.mainPlayer), 1e-6);
        assertEquals(0.2f, volume(extra), 1e-6);

        a.pauseButton.performClick();
        assertFalse(a.mainPlayer.isPlaying() || extra.isPlaying());
        assertEquals(R.drawable.ic_play_circle, icon(a.pauseButton));
        a.pauseButton.performClick();
        assertTrue(a.mainPlayer.isPlaying() && extra.isPlaying());
        assertEquals(R.drawable.ic_pause_circle, icon(a.pauseButton));

        // The seek bar sets the device STREAM_MUSIC volume directly.
        a.volumeSeekBar.setProgress(3);
        assertEquals(3, deviceVolume());
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        a.volumeSeekBar.setProgress(max);
        // At the maximum, volume up is still reported as handled and the level stays at max; one
        // volume-down press lowers it by exactly one step.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(max, deviceVolume());
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(max - 1, deviceVolume());

        // The controls are still visible after 19 s and gone at 20 s; tapping the background image
        // shows them again and restarts the 20 s count.
        idle(19);
        assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
        idle(1);
        assertEquals(View.GONE, a.controlsLayout.getVisibility());
        a.backgroundImage.performClick();
        idle(19);
        assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());
        idle(1);
        assertEquals(View.GONE, a.controlsLayout.getVisibility());
    }

    @Test
    public void notificationButtonFollowsStateAndItsActionsControlTheScreen() {
        DetailActivityNew a = openCat1();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // One notification is posted for the session.
        assertEquals(1, notifications.size());
        ImageView button = notificationButton(notifications);
        assertEquals(R.drawable.ic_pause_circle, icon(button));
        // Clicking the button in the inflated notification fires its action, and idle(0) lets it
        // run; the button is read again because the notification is replaced with the play icon.
        button.performClick();
        idle(0);
        assertFalse(a.theMeditationIsPlaying);
        button = notificationButton(notifications);
        assertEquals(R.drawable.ic_play_circle, icon(button));
        button.performClick();
        idle(0);
        assertTrue(a.mainPlayer.isPlaying());

        // The "actionStop" broadcast finishes the screen and removes its notification.
        app.sendBroadcast(new Intent("actionStop"));
        idle(0);
        assertTrue(a.isFinishing());
        assertEquals(0, notifications.size());
    }

    private ImageView notificationButton(ShadowNotificationManager notifications) {
        // The notification is posted under id 101, and its layout is inflated to reach the pause
        // image.
        View view = notifications.getNotification(101).contentView.apply(app, new FrameLayout(app));
        return view.findViewById(R.id.imgPause);
    }

    @Test
    public void addDialogOffersOnlyNewSoundsAndMixerSetsVolumesAndRemoves() {
        DetailActivityNew a = openCat1();
        a.addSoundButton.performClick();
        // All 11 music and 6 nature items are offered, but only a_birds2 of the animals, because
        // a_birds is already in the category.
        assertEquals(11, a.musicList.size());
        assertEquals(6, a.natureList.size());
        assertEquals(1, a.animalList.size());
        assertEquals("a_birds2", a.animalList.get(0).name);
        // Nature row 1 is n_rain; it is appended as the second sound, starts playing and closes
        // the add dialog.
        row(a.addSoundDialog, R.id.recNature, 1).performClick();
        MediaPlayer rain = a.soundPlayers.get(1);
        assertEquals("n_rain", a.meditationcategory.sounds.get(1).name);
        assertTrue(rain.isPlaying());
        assertFalse(a.addSoundDialog.isShowing());
        // The mixer's add row reopens the add dialog; a third sound hides both the screen's add
        // button and that row.
        a.volumeDialog.findViewById(R.id.relAddSound).performClick();
        row(a.addSoundDialog, R.id.recMusic, 0).performClick();
        assertEquals(View.GONE, a.addSoundButton.getVisibility());
        assertEquals(View.GONE, a.volumeDialog.findViewById(R.id.relAddSound).getVisibility());

        ((SeekBar) row(a.volumeDialog, R.id.recSounds, 0).findViewById(R.id.seekSound1)).setProgress(50);
        assertEquals(0.5f, volume(a.soundPlayers.get(0)), 1e-6);
        assertEquals(0.5f, a.meditationcategory.sounds.get(0).volume, 1e-6);
        // Removing row 1 stops rain and moves the accordion to index 1; after idling, the first
        // sound keeps 0.5 and the accordion keeps its initial 0.4.
        row(a.volumeDialog, R.id.recSounds, 1).findViewById(R.id.imgSound1Remove).performClick();
        assertFalse(rain.isPlaying());
        assertEquals(2, a.soundPlayers.size());
        assertEquals("m_accordion", a.meditationcategory.sounds.get(1).name);
        idle(0);
        assertEquals(0.5f, volume(a.soundPlayers.get(0)), 1e-6);
        assertEquals(0.4f, volume(a.soundPlayers.get(1)), 1e-6);
        assertEquals(View.VISIBLE, a.addSoundButton.getVisibility());

        ((SeekBar) a.volumeDialog.findViewById(R.id.seekSoundMain)).setProgress(30);
        assertEquals(0.3f, volume(a.mainPlayer), 1e-6);
        SeekBar device = a.volumeDialog.findViewById(R.id.seekVolume);
        // The mixer's device bar sets the stream volume, and the screen's own volume bar follows
        // it.
        device.setProgress(2);
        assertEquals(2, deviceVolume());
        assertEquals(2, a.volumeSeekBar.getProgress());
        // One press of a volume key in the mixer moves the device volume one step and both bars follow.
        a.volumeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        a.volumeDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(3, deviceVolume());
        assertEquals(3, device.getProgress());
    }

    @Test
    public void timerCountsDownRingsTheGongAndPausesAtTheEnd() {
        PreferenceHelper.putInt(app, "currentDuration", 3);
        DetailActivityNew a = openCat1();
        a.durationLayout.performClick();
        // With currentDuration stored as 3, only the option at index 3 is marked selected when the
        // dialog opens.
        for (int i = 0; i < AdsConstants.durations.size(); i++) assertEquals(i == 3, AdsConstants.durations.get(i).selected);
        // Row 2 is the 5-minute option, so the display reads 05:00.
        row(a.durationDialog, R.id.recDuration, 2).performClick();
        idle(0);
        assertEquals("05:00", a.timeText.getText().toString());

        a.gongButton.performClick();
        // Gong row 1 is the 15 s option; choosing it stores index 1, turns the icon on and closes
        // the dialog.
        row(a.reminderDialog, R.id.recDuration, 1).performClick();
        assertEquals(1, PreferenceHelper.getInt(app, "currentReminder", 0));
        assertEquals(R.drawable.ic_notifications_on, icon(a.gongButton));
        assertFalse(a.reminderDialog.isShowing());
        // The gong rings again when the user plays once more after the timer ran out.
        for (int run = 0; run < 2; run++) {
            // On the second run, the pause button starts play again after the timer ran out.
            if (run > 0) a.pauseButton.performClick();
            while (!a.gongPlayer.isPlaying() && a.theMeditationIsPlaying) idle(1);
            // The gong starts with 15 of the 300 seconds left, and 15 more seconds end the timer
            // and pause playback.
            assertEquals(15, 300 - a.elapsedSeconds);
            idle(15);
            assertFalse(a.theMeditationIsPlaying);
        }

        a.timerButton.performClick();
        // Row 1 opens the custom picker; 1 h 2 min is stored as 3720 s and shown as 01:02:00.
        row(a.durationDialog, R.id.recDuration, 1).performClick();
        TimePicker picker = a.customTimeDialog.findViewById(R.id.timePicker);
        picker.setHour(1);
        picker.setMinute(2);
        a.customTimeDialog.findViewById(R.id.btnSet).performClick();
        idle(0);
        assertEquals(1, PreferenceHelper.getInt(app, "currentDuration", 0));
        assertEquals(3720, PreferenceHelper.getInt(app, "currentDurationSeconds", 0));
        assertEquals("01:02:00", a.timeText.getText().toString());

        // Play resumes from paused, so 2 s of idling shows 01:01:58.
        a.pauseButton.performClick();
        idle(2);
        assertEquals("01:01:58", a.timeText.getText().toString());
        a.durationLayout.performClick();
        // Choosing no timer stops the countdown, so 5 more seconds leave 01:01:58, and it hides
        // the duration layout.
        row(a.durationDialog, R.id.recDuration, 0).performClick();
        idle(5);
        assertEquals("01:01:58", a.timeText.getText().toString());
        assertEquals(View.GONE, a.durationLayout.getVisibility());
    }

    @Test
    public void backSavesTheCategoryAndEveryFourthBackAsksForAReview() {
        DetailActivityNew a = openCat1();
        // Tapping the sound row opens the volume dialog, where the bar sets 0.7.
        row(a.soundRecycler, 0).performClick();
        ((SeekBar) row(a.volumeDialog, R.id.recSounds, 0).findViewById(R.id.seekSound1)).setProgress(70);
        // Back saves the category under CAT1 with the new volume and raises reviewShowCounter to
        // 2.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Category saved = new Gson().fromJson(PreferenceHelper.getString(app, Constants.CAT1, ""), Category.class);
        assertEquals(0.7f, saved.sounds.get(0).volume, 1e-6);
        assertEquals(2, PreferenceHelper.getInt(app, "reviewShowCounter", 1));

        // With the counter at 4, back requests a review after a one-second idle and resets the
        // counter to 1.
        PreferenceHelper.putInt(app, "reviewShowCounter", 4);
        reopen(Constants.CAT1).onBackPressed();
        idle(1);
        assertTrue(AdsConstants.reviewRequested);
        assertEquals(1, PreferenceHelper.getInt(app, "reviewShowCounter", 1));
    }

    @Test
    public void screenClosesWhenTheTimerListsAreEmpty() {
        // With no timer options the screen finishes as soon as it opens.
        Constants.TIMER_OPTIONS.clear();
        assertTrue(openCat1().isFinishing());
    }
}
