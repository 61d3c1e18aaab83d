/*
 * Plays a stored meditation category as a looping main track plus up to three looping overlay
 * sounds, with a countdown timer, a one-time reminder gong, volume controls and an ongoing
 * notification. onCreate loads the category as JSON from preferences, builds one MediaPlayer per
 * track and starts playback. playSound and pauseSound switch every player together and redraw the
 * notification, whose buttons broadcast back to actionReceiver. Overlay state lives in lists that
 * must stay index-aligned with meditationcategory.sounds. onBackPressed writes the edited category
 * back under the same key before finishing.
 */
package com.pelrebex.meditation.music;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;

import de.hdodenhof.circleimageview.CircleImageView;

import listeners.ReminderSelectListener;
import listeners.SetTimeClickListener;
import listeners.SoundItemClickListener;
import listeners.TimeChangeListener;

import adapters.DetailSoundAdapter;
import meditation.DurationAdapter;
import meditation.SoundListAdapter;
import meditation.SoundAdapter;

import model.Category;
import model.SoundItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import utils.AdsConstants;
import utils.AdsUtil;
import utils.PreferenceHelper;
import utils.ViewEffects;

public class DetailActivityNew extends AppCompatActivity {
    /**
     * Seconds of playback counted by countdownTask for the current timer run; it only advances
     * while playing and is reset to 0 when a new duration is picked or the timer runs out.
     */
    public int elapsedSeconds = 0;
    /**
     * Guards the reminder gong so it sounds at most once per timer run; countdownTask sets it when
     * the gong starts, and choosing a duration or reaching the end clears it.
     */
    public boolean reminderPlayed = false;
    public KenBurnsView backgroundImage;
    public ImageView gongButton, backButton, addSoundButton, pauseButton, timerButton;
    /**
     * Adapter for the reminder picker, rebuilt each time the gong button opens its dialog.
     */
    public DurationAdapter reminderAdapter;
    public DurationAdapter durationAdapter;
    public AlertDialog durationDialog, addSoundDialog, reminderDialog;
    public RelativeLayout controlsLayout, durationLayout;
    public DetailSoundAdapter soundAdapter;
    public SoundListAdapter musicAdapter, natureAdapter, animalAdapter;
    public Handler hideControlsHandler;
    public TextView headerText, timeText;
    public SeekBar volumeSeekBar;
    /**
     * Used both to read the music stream's volume range and to apply every seek bar change to that
     * stream.
     */
    public AudioManager audioManager;
    /**
     * Raw stream volume steps, not 0..1 gains; maxVolume caps the main seek bar and the volume key
     * handling.
     */
    public float initialVolume, maxVolume;
    public RecyclerView soundRecycler;
    /**
     * Deserialized from preferences in onCreate; its sounds list and volume are edited in place by
     * the dialogs and serialized back in onBackPressed.
     */
    public Category meditationcategory;
    /**
     * Preference key taken from the "currentCat" extra; the same key is used to load and to save
     * the category JSON.
     */
    public String theMeditationCategory = "";
    /**
     * mainPlayer loops the category's track; gongPlayer holds the reminder sound and is paused,
     * stopped and volume-scaled along with it.
     */
    public MediaPlayer mainPlayer, gongPlayer;
    public boolean theMeditationIsPlaying = false;
    /**
     * Gain from 0 to 1 applied to mainPlayer each time playback starts; the main volume seek bar
     * keeps it in step with meditationcategory.volume.
     */
    public float mainVolume;
    /**
     * Index i of soundIndices, soundVolumes and soundPlayers all describe
     * meditationcategory.sounds entry i; the loops in playSound iterate soundIndices but index
     * soundPlayers and soundVolumes, so the three lists must keep equal length.
     */
    public final ArrayList<Integer> soundIndices = new ArrayList<>();
    public final ArrayList<Float> soundVolumes = new ArrayList<>();
    public final ArrayList<MediaPlayer> soundPlayers = new ArrayList<>();
    /**
     * Catalog sounds not yet in the category, rebuilt by showAddSoundDialog; selection listeners
     * index into these filtered lists, not the full catalog.
     */
    public final ArrayList<SoundItem> musicList = new ArrayList<>();
    public final ArrayList<SoundItem> natureList = new ArrayList<>();
    public final ArrayList<SoundItem> animalList = new ArrayList<>();
    public AlertDialog volumeDialog;
    public AlertDialog customTimeDialog;
    /**
     * Picker time in seconds computed when the custom-duration dialog opens, from hours and
     * minutes only.
     */
    public int customSeconds = 0;
    /**
     * Created lazily by startCountdown or the duration listener, so code that removes callbacks
     * checks for null first.
     */
    public Handler countdownHandler;
    /**
     * Channel used for the playback notification; created again on each showNotification call on
     * Android 8 and later.
     */
    public final String channelId = "meditation";
    public final String channelName = "Meditation";
    public final String channelDescription = "Meditation Notification";
    /**
     * Action strings shared by the notification's broadcast intents and the receiver filters in
     * onCreate; the two sides only meet if these values match.
     */
    public final String playAction = "actionPlay";
    public final String pauseAction = "actionPause";
    public final String stopAction = "actionStop";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both run before setContentView, so whatever they configure is in place when the layout
        // inflates.
        AdsUtil.applyTheme(this);
        AdsUtil.applyLanguage(this);
        setContentView(R.layout.activity_details);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Seed the main seek bar with the device's current music volume and its maximum step
        // count.
        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Makes hardware volume keys target the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        controlsLayout = findViewById(R.id.relControls);
        soundRecycler = findViewById(R.id.recDetailSound);
        headerText = findViewById(R.id.txtHeader);
        timeText = findViewById(R.id.txtTime);
        backButton = findViewById(R.id.imgBackNavigation);
        gongButton = findViewById(R.id.imgGong);
        backgroundImage = findViewById(R.id.imgBack);
        durationLayout = findViewById(R.id.relDuration);
        addSoundButton = findViewById(R.id.imgSoundAdd);
        pauseButton = findViewById(R.id.imgPause);
        timerButton = findViewById(R.id.imgTimer);
        volumeSeekBar = findViewById(R.id.seekVolume);
        theMeditationCategory = getIntent().getStringExtra("currentCat");
        headerText.setText(getIntent().getStringExtra("currentName"));
        Gson jsonHelper = new Gson();
        // The category is stored as a JSON string under its key; Gson maps it back into a Category
        // that every later step reads.
        String jsonFeed = PreferenceHelper.getString(this, theMeditationCategory, "");
        meditationcategory = jsonHelper.fromJson(jsonFeed, Category.class);
        // With no duration or reminder entries the timer and reminder code would index empty
        // lists, so the screen clears notifications and closes instead; the return skips all
        // player and receiver setup.
        if (AdsConstants.durations.size() == 0 || AdsConstants.reminders.size() == 0) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            finish();
            return;
        }
        // Start from a clean state: the pause icon matches the immediate playSound call below, and
        // the parallel lists are emptied before being rebuilt from the category.
        pauseButton.setImageResource(R.drawable.ic_pause_circle);
        soundPlayers.clear();
        soundIndices.clear();
        soundVolumes.clear();
        // The seek bar works in raw stream steps, e.g. a maximum of 15 gives positions 0..15, one
        // per volume step.
        volumeSeekBar.setMax((int) maxVolume);
        volumeSeekBar.setProgress((int) initialVolume);
        soundAdapter = new DetailSoundAdapter(DetailActivityNew.this, meditationcategory.sounds);
        soundAdapter.listener = new SoundItemClickListener(DetailActivityNew.this);
        // Six category keys load their main track from fixed files under the app's files
        // directory; every other key is resolved as a raw resource with the same name.
        // MediaPlayer.create returns null when the source cannot be prepared, which playSound
        // checks before starting.
        if (meditationcategory.key.equalsIgnoreCase("deep_sleep_p")) {
            File path = new File(getFilesDir(), "obb/tArI123asInE/CL2VFWqzio.nzl");
            mainPlayer = MediaPlayer.create(this, Uri.fromFile(path));
        } else if (meditationcategory.key.equalsIgnoreCase("dreamer_p")) {
            File path = new File(getFilesDir(), "obb/tArI123asInE/BAEHwcPS6u.blt");
            mainPlayer = MediaPlayer.create(this, Uri.fromFile(path));
        } else if (meditationcategory.key.equalsIgnoreCase("endless_sea_p")) {
            File path = new File(getFilesDir(), "obb/tArI123asInE/o2EO90BrvL.olp");
            mainPlayer = MediaPlayer.create(this, Uri.fromFile(path));
        } else if (meditationcategory.key.equalsIgnoreCase("nature_reflection_p")) {
            File path = new File(getFilesDir(), "obb/tArI123asInE/PUX4RwV2sE.btl");
            mainPlayer = MediaPlayer.create(this, Uri.fromFile(path));
        } else if (meditationcategory.key.equalsIgnoreCase("rainy_reflection_p")) {
            File path = new File(getFilesDir(), "obb/tArI123asInE/5WVLAakYwy.tlb");
            mainPlayer = MediaPlayer.create(this, Uri.fromFile(path));
        } else if (meditationcategory.key.equalsIgnoreCase("sleep_p")) {
            File path = new File(getFilesDir(), "obb/tArI123asInE/MQ0ocUYO0p.lnz");
            mainPlayer = MediaPlayer.create(this, Uri.fromFile(path));
        } else {
            mainPlayer = MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", meditationcategory.key));
        }
        gongPlayer = MediaPlayer.create(this, R.raw.reminder_gong);
        // Gain saved with the category, applied to the main player when playback starts.
        mainVolume = meditationcategory.volume;
        // Builds one looping-capable player per overlay sound in the same order as
        // meditationcategory.sounds, with its saved gain, so position i always means the same
        // sound in every list.
        for (int i = 0; i < meditationcategory.sounds.size(); i++) {
            soundIndices.add(i);
            soundPlayers.add(MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", meditationcategory.sounds.get(i).name)));
            soundVolumes.add(meditationcategory.sounds.get(i).volume);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        soundRecycler.setLayoutManager(layoutManager);
        soundRecycler.setAdapter(soundAdapter);
        // The background drawable is looked up by the category id through the same
        // name-to-resource helper used for audio.
        backgroundImage.setImageResource(AdsUtil.getResourceId(this, "drawable", meditationcategory.id));
        // Three overlay sounds is the limit, so the add button disappears once the category holds
        // three.
        if (meditationcategory.sounds.size() == 3)
            addSoundButton.setVisibility(View.GONE);
        else
            addSoundButton.setVisibility(View.VISIBLE);
        // Full-catalog adapters; showAddSoundDialog replaces them with adapters over filtered
        // lists each time it opens.
        musicAdapter = new SoundListAdapter(DetailActivityNew.this, AdsConstants.musicSounds);
        natureAdapter = new SoundListAdapter(DetailActivityNew.this, AdsConstants.natureSounds);
        animalAdapter = new SoundListAdapter(DetailActivityNew.this, AdsConstants.animalSounds);
        // Reminder index 0 in preferences means no reminder, so any other index shows the active
        // bell icon.
        if (PreferenceHelper.getInt(this, "currentReminder", 0) != 0)
            gongButton.setImageResource(R.drawable.ic_notifications_on);
        else
            gongButton.setImageResource(R.drawable.ic_notifications_none);
        // Toggles between playSound and pauseSound based on the shared flag, then redraws the
        // notification and restarts the 20-second hide timer.
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (theMeditationIsPlaying)
                    pauseSound(null);
                else
                    playSound(null);
                showNotification();
                scheduleHideControls();
            }
        });
        ViewEffects.applyPressEffect(pauseButton);
        // Every progress change, from a drag or from setProgress in the key handlers, is written
        // straight to the music stream with no flags, so no system volume panel appears.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Exceptions from setStreamVolume are dropped so a refused volume change leaves
                // the seek bar usable.
                try {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                } catch (Exception ignored) {
                }
                scheduleHideControls();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Opens the sound picker; like every control here it also pushes the auto-hide back by
        // another 20 seconds.
        addSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSoundDialog();
                scheduleHideControls();
            }
        });
        ViewEffects.applyPressEffect(addSoundButton);
        // The timer icon and the time display both open the same duration picker.
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
                scheduleHideControls();
            }
        });
        ViewEffects.applyPressEffect(timerButton);
        durationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDurationDialog();
                scheduleHideControls();
            }
        });
        ViewEffects.applyPressEffect(durationLayout);
        // Routes through onBackPressed so the edited category is saved and the review counter
        // advances before the screen closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                scheduleHideControls();
            }
        });
        ViewEffects.applyPressEffect(backButton);
        // Opens the reminder picker with the stored reminder pre-marked; an empty reminder list
        // skips the dialog but still resets the hide timer.
        gongButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(AdsConstants.reminders.size() == 0)) {
                    // One-element array so the value can be captured by inner code; it holds the
                    // stored reminder index.
                    final int[] selectedIndex = {PreferenceHelper.getInt(DetailActivityNew.this, "currentReminder", 0)};
                    // Clears every selected flag on the shared reminder list before marking the
                    // stored one, so exactly one entry shows as chosen.
                    for (int i = 0; i < AdsConstants.reminders.size(); i++)
                        AdsConstants.reminders.get(i).selected = false;
                    AdsConstants.reminders.get(selectedIndex[0]).selected = true;
                    reminderAdapter = new DurationAdapter(AdsConstants.reminders);
                    LayoutInflater inflater = getLayoutInflater();
                    View durationView = inflater.inflate(R.layout.dialog_custom_duration_reminder, null);
                    reminderAdapter.listener = new ReminderSelectListener(DetailActivityNew.this);
                    RecyclerView reminderView = durationView.findViewById(R.id.recDuration);
                    LinearLayoutManager durationManager = new LinearLayoutManager(DetailActivityNew.this, LinearLayoutManager.VERTICAL, false);
                    reminderView.setLayoutManager(durationManager);
                    reminderView.setAdapter(reminderAdapter);
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivityNew.this);
                    builder.setView(durationView);
                    reminderDialog = builder.create();
                    // A transparent window background lets the dialog layout's own shape and
                    // corners show.
                    reminderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    reminderDialog.show();
                }
                scheduleHideControls();
            }
        });
        ViewEffects.applyPressEffect(gongButton);
        // The three actions match the notification's broadcast intents and must be registered
        // before playSound below posts the notification. From Android 8 the flag form is used with
        // RECEIVER_NOT_EXPORTED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(actionReceiver, new IntentFilter(pauseAction), RECEIVER_NOT_EXPORTED);
            registerReceiver(actionReceiver, new IntentFilter(playAction), RECEIVER_NOT_EXPORTED);
            registerReceiver(actionReceiver, new IntentFilter(stopAction), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, new IntentFilter(pauseAction));
            registerReceiver(actionReceiver, new IntentFilter(playAction));
            registerReceiver(actionReceiver, new IntentFilter(stopAction));
        }
        // Playback starts as soon as the screen is set up, which also starts the countdown and
        // posts the notification.
        playSound(null);
        // Tapping the background brings hidden controls back with a 1000 ms fade-in and restarts
        // the hide timer.
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (controlsHidden) {
                    controlsLayout.setVisibility(View.VISIBLE);
                    // Alpha is driven to 1 with a null listener so no earlier animation listener
                    // fires on this fade.
                    controlsLayout.animate().alpha(1f).setDuration(1000).setListener(null).start();
                    controlsHidden = false;
                }
                scheduleHideControls();
            }
        });
    }

    /**
     * Set by HideControlsTask when it hides the controls, cleared by a background tap that shows
     * them again.
     */
    public boolean controlsHidden = false;

    @Override
    public final void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }

    public void playLoop(View view) {
    }

    /**
     * Starts only when not already playing and the main track loaded; a second call while playing
     * does nothing, so the overlay players are never started twice.
     */
    public void playSound(View view) {
        if (!theMeditationIsPlaying && mainPlayer != null) {
            // Stored duration index 0 means no timer; any other index (re)starts the countdown,
            // which also shows the time and bell.
            if (PreferenceHelper.getInt(this, "currentDuration", 0) != 0) {
                startCountdown();
            }
            // Gain and looping are set on every start, so a gain changed while paused takes effect
            // on resume.
            mainPlayer.setVolume(mainVolume, mainVolume);
            mainPlayer.setLooping(true);
            mainPlayer.start();
            // Starts each overlay player with its stored gain; the loop bound is soundIndices but
            // the body reads soundPlayers and soundVolumes at the same index.
            for (int i = 0; i < soundIndices.size(); i++) {
                soundPlayers.get(i).setVolume(soundVolumes.get(i), soundVolumes.get(i));
                soundPlayers.get(i).setLooping(true);
                soundPlayers.get(i).start();
            }
            theMeditationIsPlaying = true;
            pauseButton.setImageResource(R.drawable.ic_pause_circle);
            // Resumes the background pan-and-zoom animation paused by pauseSound, and schedules
            // the controls to hide.
            backgroundImage.resume();
            scheduleHideControls();
            showNotification();
        }
    }

    /**
     * Builds and posts the ongoing playback notification with one toggle button whose icon and
     * broadcast follow theMeditationIsPlaying; it runs on every play, pause and button press so
     * the notification always reflects the current state.
     */
    public final void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists does not add a duplicate. The channel is low
        // importance with no sound or vibration so updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setColor(Color.parseColor("#FF8736"));
        notificationBuilder.setSmallIcon(R.drawable.notification_icon);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        PendingIntent playPendingIntent, pausePendingIntent;
        // Both button intents use request code 0 but different actions, so the system treats them
        // as two separate PendingIntents.
        Intent intent = new Intent();
        intent.setAction(playAction);
        // Android 12 and later require a mutability flag; FLAG_CANCEL_CURRENT replaces any earlier
        // PendingIntent for the same action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            playPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            playPendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        else
            playPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        intent = new Intent();
        intent.setAction(pauseAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            pausePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pausePendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        else
            pausePendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
        intent = new Intent().setAction(stopAction);
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.row_notification);
        // Only one button is wired: while playing it sends pauseAction and shows the pause icon,
        // while paused it sends playAction and shows the play icon.
        if (theMeditationIsPlaying) {
            remoteViews.setOnClickPendingIntent(R.id.imgPause, pausePendingIntent);
            remoteViews.setImageViewResource(R.id.imgPause, R.drawable.ic_pause_circle);
        } else {
            remoteViews.setOnClickPendingIntent(R.id.imgPause, playPendingIntent);
            remoteViews.setImageViewResource(R.id.imgPause, R.drawable.ic_play_circle);
        }
        remoteViews.setTextViewText(R.id.txtCategory, meditationcategory.title);
        notificationBuilder.setContent(remoteViews);
        Intent notificationIntent = new Intent(this, DetailActivityNew.class);
        // Tapping the notification brings this activity back using its launch intent, so the
        // "currentCat" and "currentName" extras travel with it.
        getIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 101, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 101, getIntent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE));
            } else {
                notificationBuilder.setContentIntent(PendingIntent.getActivity(this, 101, getIntent(), PendingIntent.FLAG_UPDATE_CURRENT));
            }
        }
        // Ongoing, so the notification cannot be swiped away while the screen exists; onDestroy
        // and the stop action cancel it.
        notificationBuilder.setOngoing(true);
        // Clears any earlier notification, then posts under the fixed id 101 so at most one
        // playback notification is shown.
        notificationManager.cancelAll();
        notificationManager.notify(101, notificationBuilder.build());
    }

    /**
     * Pauses every player including the gong, hides the time display and bell and shows the timer
     * icon. countdownTask keeps ticking but stops counting while paused, so resuming continues
     * from the same remaining time.
     */
    public void pauseSound(View view) {
        if (theMeditationIsPlaying) {
            mainPlayer.pause();
            gongPlayer.pause();
            for (int i = 0; i < soundPlayers.size(); i++) {
                soundPlayers.get(i).pause();
            }
            pauseButton.setImageResource(R.drawable.ic_play_circle);
            theMeditationIsPlaying = false;
            durationLayout.setVisibility(View.GONE);
            gongButton.setVisibility(View.GONE);
            timerButton.setVisibility(View.VISIBLE);
            backgroundImage.pause();
            showNotification();
        }
    }

    /**
     * Stops rather than pauses the players; a stopped MediaPlayer must be prepared again before it
     * can play.
     */
    public void stopSound(View view) {
        if (theMeditationIsPlaying) {
            mainPlayer.stop();
            gongPlayer.stop();
            for (int i = 0; i < soundPlayers.size(); i++) {
                soundPlayers.get(i).stop();
            }
            theMeditationIsPlaying = false;
        }
    }

    /**
     * Cancels any pending hide on the previous handler, then posts a fresh one, so each call moves
     * the hide 20000 ms into the future. The new Handler uses the calling thread's looper, here
     * the main thread.
     */
    public final void scheduleHideControls() {
        if (hideControlsHandler != null && hideControlsTask != null) {
            hideControlsHandler.removeCallbacks(hideControlsTask);
        }
        hideControlsHandler = new Handler();
        hideControlsHandler.postDelayed(hideControlsTask, 20000);
    }

    @Override
    public final boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Volume keys move the main seek bar one step and the seek bar listener applies it to the
        // stream. E.g. at progress 0, volume down is ignored; at maxVolume 15 and progress 15,
        // volume up is ignored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (volumeSeekBar.getProgress() - 1 >= 0)
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
                scheduleHideControls();
                // Returning true consumes the key so the system does not also change the volume or
                // show its panel.
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (volumeSeekBar.getProgress() + 1 <= maxVolume)
                    volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
                scheduleHideControls();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    /**
     * Shows the duration picker with the stored index marked. In the listener, position 1 opens
     * the custom-time dialog; any other position is saved as the current duration, resets the run
     * and either starts or cancels the countdown.
     */
    public final void showDurationDialog() {
        if (AdsConstants.durations.size() == 0)
            return;
        // One-element array holding the stored duration index, read so the matching entry can be
        // marked selected.
        final int[] selectedIndex = {PreferenceHelper.getInt(this, "currentDuration", 0)};
        for (int i = 0; i < AdsConstants.durations.size(); i++) {
            AdsConstants.durations.get(i).selected = false;
        }
        AdsConstants.durations.get(selectedIndex[0]).selected = true;
        durationAdapter = new DurationAdapter(AdsConstants.durations);
        LayoutInflater inflater = getLayoutInflater();
        View durationView = inflater.inflate(R.layout.dialog_custom_select_duration, null);
        durationAdapter.listener = new DurationAdapter.DurationSelectListener() {
            @Override
            public void onDurationSelected(int position) {
                durationDialog.dismiss();
                // Position 1 is the custom entry; its seconds come from the separate
                // "currentDurationSeconds" preference rather than the duration list.
                if (position == 1) {
                    LayoutInflater inflater = getLayoutInflater();
                    View durationView = inflater.inflate(R.layout.dialog_custom_select_duration_custom, null);
                    TimePicker picker = durationView.findViewById(R.id.timePicker);
                    int currentHour, currentMin, currentSec;
                    // Splits stored seconds into hours and minutes for the picker, defaulting to
                    // 300. E.g. 300 gives sec 0, then 5 minutes and 0 hours, so the picker shows
                    // 00:05; 3725 gives sec 5, min 2, hour 1.
                    int pickerSeconds = PreferenceHelper.getInt(DetailActivityNew.this, "currentDurationSeconds", 0);
                    if (pickerSeconds == 0)
                        pickerSeconds = 300;
                    currentSec = pickerSeconds % 60;
                    pickerSeconds = pickerSeconds / 60;
                    currentMin = pickerSeconds % 60;
                    pickerSeconds = pickerSeconds / 60;
                    currentHour = pickerSeconds;
                    // setHour and setMinute exist from Android 6; older releases use the
                    // deprecated setCurrentHour and setCurrentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        picker.setHour(currentHour);
                        picker.setMinute(currentMin);
                    } else {
                        picker.setCurrentHour(currentHour);
                        picker.setCurrentMinute(currentMin);
                    }
                    customSeconds = 5 * 60;
                    Button btnSet = durationView.findViewById(R.id.btnSet);
                    btnSet.setOnClickListener(new SetTimeClickListener(DetailActivityNew.this));
                    picker.setIs24HourView(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Read back from the picker as hours and minutes only, e.g. 1:02 gives
                        // 3600 + 120 = 3720 seconds; the stored seconds part is not included.
                        customSeconds = picker.getHour() * 60 * 60 + picker.getMinute() * 60;
                    } else {
                        customSeconds = picker.getCurrentHour() * 60 * 60 + picker.getCurrentMinute() * 60;
                    }
                    picker.setOnTimeChangedListener(new TimeChangeListener(DetailActivityNew.this));
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivityNew.this);
                    builder.setView(durationView);
                    customTimeDialog = builder.create();
                    customTimeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    customTimeDialog.show();
                } else {
                    // Saving the index before reading it back lets the branch below and
                    // countdownTask see the new choice; elapsed time and the reminder flag reset
                    // so the new run starts from its full length.
                    PreferenceHelper.putInt(DetailActivityNew.this, "currentDuration", position);
                    elapsedSeconds = 0;
                    reminderPlayed = false;
                    if (PreferenceHelper.getInt(DetailActivityNew.this, "currentDuration", 0) != 0) {
                        timerButton.setVisibility(View.GONE);
                        durationLayout.setVisibility(View.VISIBLE);
                        gongButton.setVisibility(View.VISIBLE);
                        startCountdown();
                    } else {
                        timerButton.setVisibility(View.VISIBLE);
                        durationLayout.setVisibility(View.GONE);
                        gongButton.setVisibility(View.GONE);
                        // Index 0 means no timer: the UI returns to the timer icon and pending
                        // ticks are removed; the handler is created first so removeCallbacks
                        // always has a target.
                        if (countdownHandler == null) {
                            countdownHandler = new Handler();
                        }
                        countdownHandler.removeCallbacks(countdownTask);
                    }
                }
            }
        };
        RecyclerView durationsView = durationView.findViewById(R.id.recDuration);
        LinearLayoutManager durationManager = new LinearLayoutManager(DetailActivityNew.this, LinearLayoutManager.VERTICAL, false);
        durationsView.setLayoutManager(durationManager);
        durationsView.setAdapter(durationAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(durationView);
        durationDialog = builder.create();
        durationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        durationDialog.show();
    }

    /**
     * Opens the mixer dialog: one row per overlay sound with its gain and a remove action, a seek
     * bar for the device music volume and one for the main track gain. Changes are written to the
     * players, the parallel lists and the category, so they are saved by onBackPressed.
     */
    public final void showSoundVolumeDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View soundView = inflater.inflate(R.layout.dialog_custom_view_sound, null);
        RelativeLayout addSound = soundView.findViewById(R.id.relAddSound);
        AppCompatImageView volumeMute = soundView.findViewById(R.id.imgSoundVolume);
        CircleImageView mainSound = soundView.findViewById(R.id.imgSoundMain);
        RecyclerView soundsView = soundView.findViewById(R.id.recSounds);
        selectMysoundAdapter = new SoundAdapter(DetailActivityNew.this, meditationcategory.sounds);
        selectMysoundAdapter.removeListener = new SoundAdapter.SoundRemoveListener() {
            @Override
            public void onRemoveClick(int position) {
                try {
                    meditationcategory.sounds.remove(position);
                    selectMysoundAdapter.notifyDataSetChanged();
                    if (meditationcategory.sounds.size() < 3)
                        addSound.setVisibility(View.VISIBLE);
                    else
                        addSound.setVisibility(View.GONE);
                } catch (Exception ignored) {
                    return;
                }
                try {
                    // The removed sound's player is stopped, released and dropped at the same
                    // position as its entry in sounds.
                    soundPlayers.get(position).stop();
                    soundPlayers.get(position).release();
                    soundPlayers.remove(position);
                    soundIndices.remove(position);
                    soundVolumes.remove(position);
                    soundAdapter.notifyDataSetChanged();
                    // After a removal the category can only hold fewer than three, so the main
                    // screen's add button comes back.
                    if (meditationcategory.sounds.size() == 3)
                        addSoundButton.setVisibility(View.GONE);
                    else
                        addSoundButton.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        };
        selectMysoundAdapter.volumeListener = new SoundAdapter.VolumeListener() {
            @Override
            public void onVolumeChanged(int position, int volume) {
                try {
                    soundPlayers.get(position).setVolume(volume / 100f, volume / 100f);
                    soundVolumes.set(position, volume / 100f);
                    meditationcategory.sounds.get(position).volume = volume / 100f;
                    soundAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        };
        soundsView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        soundsView.setAdapter(selectMysoundAdapter);
        SeekBar volumeControl = soundView.findViewById(R.id.seekVolume);
        SeekBar volumeControlSound = soundView.findViewById(R.id.seekSoundMain);
        // Mirrors the main screen's stream volume; each change sets the stream, moves the main
        // seek bar too and switches the mute icon at 0.
        volumeControl.setMax((int) maxVolume);
        volumeControl.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);
                volumeSeekBar.setProgress(i);
                if (i <= 0)
                    volumeMute.setImageResource(R.drawable.ic_volume_off);
                else
                    volumeMute.setImageResource(R.drawable.ic_volume_up);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Main track gain in percent, e.g. category volume 0.8 starts the bar at 80; the same gain
        // also scales the gong.
        volumeControlSound.setMax(100);
        volumeControlSound.setProgress((int) (meditationcategory.volume * 100));
        volumeControlSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                mainPlayer.setVolume(i / 100f, i / 100f);
                gongPlayer.setVolume(i / 100f, i / 100f);
                // Both the live gain and the category's saved gain follow the bar, so a later
                // playSound and the save in onBackPressed use the new value.
                mainVolume = i / 100f;
                meditationcategory.volume = i / 100f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The add row is shown only while fewer than three overlay sounds are present.
        if (meditationcategory.sounds.size() < 3)
            addSound.setVisibility(View.VISIBLE);
        else
            addSound.setVisibility(View.GONE);
        // The picker opens first and this dialog closes after; picking a sound reopens a fresh
        // mixer dialog.
        addSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSoundDialog();
                volumeDialog.dismiss();
            }
        });
        mainSound.setImageResource(AdsUtil.getResourceId(this, "drawable", meditationcategory.id));
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivityNew.this);
        builder.setView(soundView);
        volumeDialog = builder.create();
        // Routes hardware volume keys while the dialog has focus. Only ACTION_DOWN moves the bars,
        // since each press also sends an ACTION_UP; both events return true so the system does not
        // also handle the key.
        volumeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && volumeSeekBar.getProgress() - 1 >= 0) {
                        volumeSeekBar.setProgress(volumeSeekBar.getProgress() - 1);
                        // Setting this bar's progress runs its listener, which writes the stream
                        // volume and updates the mute icon.
                        volumeControl.setProgress(volumeSeekBar.getProgress());
                    }
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN && volumeSeekBar.getProgress() + 1 <= maxVolume) {
                        volumeSeekBar.setProgress(volumeSeekBar.getProgress() + 1);
                        volumeControl.setProgress(volumeSeekBar.getProgress());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        volumeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        volumeDialog.show();
    }

    /**
     * Kept in a field so the remove listener can refresh this adapter after changing the sounds
     * list.
     */
    public SoundAdapter selectMysoundAdapter;

    /**
     * Builds the add-sound picker from the three catalog lists minus any sound already in the
     * category, matched by name ignoring case. Picking an entry appends it to the category and the
     * parallel lists, creates its player, then replaces this dialog with the mixer dialog.
     */
    public final void showAddSoundDialog() {
        musicList.clear();
        natureList.clear();
        animalList.clear();
        LayoutInflater inflater = getLayoutInflater();
        View soundsView = inflater.inflate(R.layout.dialog_custom_sound_add_list, null);
        // Each catalog entry is compared with every current sound; a name match excludes it, so a
        // sound cannot be added twice.
        for (int i = 0; i < AdsConstants.musicSounds.size(); i++) {
            boolean isExists = false;
            for (int j = 0; j < meditationcategory.sounds.size(); j++) {
                if (AdsConstants.musicSounds.get(i).name.equalsIgnoreCase(meditationcategory.sounds.get(j).name)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                musicList.add(AdsConstants.musicSounds.get(i));
            }
        }
        for (int i = 0; i < AdsConstants.natureSounds.size(); i++) {
            boolean isExists = false;
            for (int j = 0; j < meditationcategory.sounds.size(); j++) {
                if (AdsConstants.natureSounds.get(i).name.equalsIgnoreCase(meditationcategory.sounds.get(j).name)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                natureList.add(AdsConstants.natureSounds.get(i));
            }
        }
        for (int i = 0; i < AdsConstants.animalSounds.size(); i++) {
            boolean isExists = false;
            for (int j = 0; j < meditationcategory.sounds.size(); j++) {
                if (AdsConstants.animalSounds.get(i).name.equalsIgnoreCase(meditationcategory.sounds.get(j).name)) {
                    isExists = true;
                    break;
                }
            }
            if (!isExists) {
                animalList.add(AdsConstants.animalSounds.get(i));
            }
        }
        // New adapters over the filtered lists, so a listener's position indexes the same filtered
        // list it reads from.
        musicAdapter = new SoundListAdapter(this, musicList);
        natureAdapter = new SoundListAdapter(this, natureList);
        animalAdapter = new SoundListAdapter(this, animalList);
        // Each selection listener appends to the category and to all three parallel lists in one
        // step, keeping them the same length. The new player loops at the sound's stored gain and
        // starts only if playback is already running.
        musicAdapter.selectListener = new SoundListAdapter.SoundSelectListener() {
            @Override
            public void onSoundSelected(int position) {
                meditationcategory.sounds.add(musicList.get(position));
                soundIndices.add(position);
                soundPlayers.add(MediaPlayer.create(DetailActivityNew.this, AdsUtil.getResourceId(DetailActivityNew.this, "raw", musicList.get(position).name)));
                soundPlayers.get(soundPlayers.size() - 1).setVolume(musicList.get(position).volume, musicList.get(position).volume);
                soundPlayers.get(soundPlayers.size() - 1).setLooping(true);
                if (theMeditationIsPlaying)
                    soundPlayers.get(soundPlayers.size() - 1).start();
                soundVolumes.add(musicList.get(position).volume);
                soundAdapter.notifyDataSetChanged();
                addSoundDialog.dismiss();
                showSoundVolumeDialog();
                // Adding can reach the three-sound limit, in which case the main screen's add
                // button is hidden.
                if (meditationcategory.sounds.size() == 3)
                    addSoundButton.setVisibility(View.GONE);
                else
                    addSoundButton.setVisibility(View.VISIBLE);
            }
        };
        animalAdapter.selectListener = new SoundListAdapter.SoundSelectListener() {
            @Override
            public void onSoundSelected(int position) {
                meditationcategory.sounds.add(animalList.get(position));
                soundIndices.add(position);
                soundPlayers.add(MediaPlayer.create(DetailActivityNew.this, AdsUtil.getResourceId(DetailActivityNew.this, "raw", animalList.get(position).name)));
                soundPlayers.get(soundPlayers.size() - 1).setVolume(animalList.get(position).volume, animalList.get(position).volume);
                soundPlayers.get(soundPlayers.size() - 1).setLooping(true);
                if (theMeditationIsPlaying)
                    soundPlayers.get(soundPlayers.size() - 1).start();
                soundVolumes.add(animalList.get(position).volume);
                soundAdapter.notifyDataSetChanged();
                addSoundDialog.dismiss();
                showSoundVolumeDialog();
                if (meditationcategory.sounds.size() == 3)
                    addSoundButton.setVisibility(View.GONE);
                else
                    addSoundButton.setVisibility(View.VISIBLE);
            }
        };
        natureAdapter.selectListener = new SoundListAdapter.SoundSelectListener() {
            @Override
            public void onSoundSelected(int position) {
                meditationcategory.sounds.add(natureList.get(position));
                soundIndices.add(position);
                soundPlayers.add(MediaPlayer.create(DetailActivityNew.this, AdsUtil.getResourceId(DetailActivityNew.this, "raw", natureList.get(position).name)));
                soundPlayers.get(soundPlayers.size() - 1).setVolume(natureList.get(position).volume, natureList.get(position).volume);
                soundPlayers.get(soundPlayers.size() - 1).setLooping(true);
                if (theMeditationIsPlaying)
                    soundPlayers.get(soundPlayers.size() - 1).start();
                soundVolumes.add(natureList.get(position).volume);
                soundAdapter.notifyDataSetChanged();
                addSoundDialog.dismiss();
                showSoundVolumeDialog();
                if (meditationcategory.sounds.size() == 3)
                    addSoundButton.setVisibility(View.GONE);
                else
                    addSoundButton.setVisibility(View.VISIBLE);
            }
        };
        RecyclerView musicView = soundsView.findViewById(R.id.recMusic);
        RecyclerView animalsView = soundsView.findViewById(R.id.recAnimals);
        RecyclerView natureView = soundsView.findViewById(R.id.recNature);
        // Each category list gets its own six-column GridLayoutManager; a layout manager cannot be
        // shared between RecyclerViews.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 6);
        musicView.setLayoutManager(mLayoutManager);
        musicView.setAdapter(musicAdapter);
        GridLayoutManager mLayoutManagerNature = new GridLayoutManager(this, 6);
        natureView.setLayoutManager(mLayoutManagerNature);
        natureView.setAdapter(natureAdapter);
        GridLayoutManager mLayoutManagerAnumals = new GridLayoutManager(this, 6);
        animalsView.setLayoutManager(mLayoutManagerAnumals);
        animalsView.setAdapter(animalAdapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivityNew.this);
        builder.setView(soundsView);
        addSoundDialog = builder.create();
        addSoundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addSoundDialog.show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Each cleanup step runs inside one try so that a failure, for example in
        // unregisterReceiver, does not crash teardown. Pending ticks and hide tasks are removed so
        // they cannot run against a destroyed screen, and the players are released.
        try {
            // stopSound acts only while playing; stopping before release silences every player
            // right away.
            stopSound(null);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            // If onCreate returned early, the receiver was never registered and this throws; the
            // catch then ends teardown, and in that case no players had been created.
            unregisterReceiver(actionReceiver);
            if (countdownHandler != null && countdownTask != null) {
                countdownHandler.removeCallbacks(countdownTask);
            }
            if (hideControlsHandler != null && hideControlsTask != null) {
                hideControlsHandler.removeCallbacks(hideControlsTask);
            }
            // Each player is released once here; released players cannot be used again.
            for (MediaPlayer player : soundPlayers)
                player.release();
            gongPlayer.release();
            mainPlayer.release();
        } catch (Exception ignored) {
        }
    }

    /**
     * Receives the notification's broadcasts: playAction and pauseAction call the same methods as
     * the on-screen button, stopAction closes the screen and clears notifications.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(playAction))
                playSound(null);
            else if (intent.getAction().equalsIgnoreCase(pauseAction))
                pauseSound(null);
            else if (intent.getAction().equalsIgnoreCase(stopAction)) {
                finish();
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            }
        }
    };
    /**
     * One shared instance, so removeCallbacks in scheduleHideControls and onDestroy can find the
     * exact task that was posted.
     */
    public final HideControlsTask hideControlsTask = new HideControlsTask();

    /**
     * Hides the control layout after the delay unless a review was requested in onBackPressed, in
     * which case the controls stay visible.
     */
    private class HideControlsTask implements Runnable {
        @Override
        public void run() {
            if (!AdsConstants.reviewRequested) {
                controlsHidden = true;
                controlsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs once a second while a duration is set: shows the remaining time, counts a second when
     * playing, sounds the reminder once when due, and either reposts itself or, at the end, pauses
     * playback and resets the run.
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Leaves without reposting when the lists are empty or no duration is chosen, which
            // ends the chain of ticks.
            if (AdsConstants.durations.size() == 0 || AdsConstants.reminders.size() == 0)
                return;
            if (PreferenceHelper.getInt(DetailActivityNew.this, "currentDuration", 0) == 0)
                return;
            // Total length: index 1 uses the custom seconds from preferences, any other index uses
            // the seconds of that duration entry.
            int timerSeconds = PreferenceHelper.getInt(DetailActivityNew.this, "currentDuration", 0) == 1 ? PreferenceHelper.getInt(DetailActivityNew.this, "currentDurationSeconds", 0) : AdsConstants.durations.get(PreferenceHelper.getInt(DetailActivityNew.this, "currentDuration", 0)).seconds;
            // Remaining time is split into parts, e.g. 3725 left gives 01:02:05 and 300 left gives
            // 05:00; the hour field appears only when hours are nonzero. Locale.ENGLISH keeps
            // ASCII digits.
            timerSeconds = timerSeconds - elapsedSeconds;
            int sec = timerSeconds % 60;
            timerSeconds = timerSeconds / 60;
            int min = timerSeconds % 60;
            timerSeconds = timerSeconds / 60;
            int hours = timerSeconds;
            String time;
            if (hours == 0) {
                time = String.format(Locale.ENGLISH, "%02d", min) + ":" + String.format(Locale.ENGLISH, "%02d", sec);
            } else {
                time = String.format(Locale.ENGLISH, "%02d", hours) + ":" + String.format(Locale.ENGLISH, "%02d", min) + ":" + String.format(Locale.ENGLISH, "%02d", sec);
            }
            timeText.setText(time);
            // Counts only while playing, so ticks during a pause keep showing the same remaining
            // time.
            if (theMeditationIsPlaying) {
                elapsedSeconds++;
            }
            int timerSecondsTotal = PreferenceHelper.getInt(DetailActivityNew.this, "currentDuration", 0) == 1 ? PreferenceHelper.getInt(DetailActivityNew.this, "currentDurationSeconds", 0) : AdsConstants.durations.get(PreferenceHelper.getInt(DetailActivityNew.this, "currentDuration", 0)).seconds;
            // The gong sounds once when remaining time reaches the reminder's seconds. E.g. total
            // 600 and a 60-second reminder: it starts when elapsedSeconds reaches 540.
            if (!reminderPlayed && PreferenceHelper.getInt(DetailActivityNew.this, "currentReminder", 0) != 0) {
                if (timerSecondsTotal - elapsedSeconds <= AdsConstants.reminders.get(PreferenceHelper.getInt(DetailActivityNew.this, "currentReminder", 0)).seconds) {
                    gongPlayer.setLooping(false);
                    gongPlayer.start();
                    reminderPlayed = true;
                }
            }
            // When time runs out, playback pauses, the count and the reminder reset and the task
            // is not posted again.
            if (elapsedSeconds >= timerSecondsTotal) {
                pauseSound(null);
                elapsedSeconds = 0;
                reminderPlayed = false;
            } else {
                // Reposting from inside run keeps a single one-second chain going as long as time
                // remains.
                countdownHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Shows the timer display and bell, hides the timer icon, and restarts the tick chain.
     * Removing pending ticks before posting ensures only one chain runs, and post runs the first
     * tick right away so the display updates at once.
     */
    public final void startCountdown() {
        durationLayout.setVisibility(View.VISIBLE);
        gongButton.setVisibility(View.VISIBLE);
        // The bell icon reflects whether a reminder is stored: index 0 means none.
        if (PreferenceHelper.getInt(DetailActivityNew.this, "currentReminder", 0) != 0)
            gongButton.setImageResource(R.drawable.ic_notifications_on);
        else
            gongButton.setImageResource(R.drawable.ic_notifications_none);
        timerButton.setVisibility(View.GONE);
        if (countdownHandler == null) {
            countdownHandler = new Handler();
        }
        countdownHandler.removeCallbacks(countdownTask);
        countdownHandler.post(countdownTask);
    }

    /**
     * Counts back presses in preferences, starting from 1. Presses at 1, 2 and 3 each add one; the
     * press that finds 4 requests an in-app review and resets the counter to 1, so every fourth
     * press asks. The category is then saved and the screen closes.
     */
    @Override
    public final void onBackPressed() {
        if (PreferenceHelper.getInt(DetailActivityNew.this, "reviewShowCounter", 1) == 4) {
            // Set before the review flow so HideControlsTask leaves the controls visible; any
            // other back press clears it.
            AdsConstants.reviewRequested = true;
            Context applicationContext = getApplicationContext();
            // Uses the application context when there is one, otherwise the activity.
            Context context = applicationContext == null ? DetailActivityNew.this : applicationContext;
            final ReviewManager manager = ReviewManagerFactory.create(context);
            // Requests the in-app review flow. Without the Play Store the request completes at
            // once with an error and no review is shown.
            manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public final void onComplete(Task<ReviewInfo> task) {
                    // Launches the review only when the request succeeded; on failure nothing more
                    // happens.
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        ReviewCompleteListener completeListener = new ReviewCompleteListener();
                        manager.launchReviewFlow(DetailActivityNew.this, reviewInfo).addOnCompleteListener(completeListener);
                    }
                }
            });
            PreferenceHelper.putInt(DetailActivityNew.this, "reviewShowCounter", 1);
        } else {
            int reviewCount = PreferenceHelper.getInt(DetailActivityNew.this, "reviewShowCounter", 1);
            PreferenceHelper.putInt(DetailActivityNew.this, "reviewShowCounter", reviewCount + 1);
            AdsConstants.reviewRequested = false;
        }
        // Serializes the edited category, including added or removed sounds and changed volumes,
        // back under the key it was loaded from, so the next visit restores it.
        Gson jsonHelper = new Gson();
        String updatedJsonFeed = jsonHelper.toJson(meditationcategory);
        PreferenceHelper.putString(DetailActivityNew.this, theMeditationCategory, updatedJsonFeed);
        finish();
    }
}
