/*
 * Runs one binaural listening session: a session record is read as JSON from preferences, and a
 * tone generator, an optional looping background track and a set of looping ambient players are
 * built from it. playSound starts them all together. The lists players, soundIndexes and
 * soundVolumes are kept parallel to session.sounds, so every add or remove touches all four at one
 * index. Playing state lives in isPlaying, which playSound and pauseSound flip and which
 * updateNotification mirrors in an ongoing notification whose button broadcasts back to
 * actionReceiver. One Handler drives a once-per-second countdown with an optional gong reminder,
 * another hides the controls 20 seconds after the last touch, and onBackPressed writes the session
 * back under the key it came from.
 */
package com.pelrebex.meditation.music;

import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import listeners.ApplyBinauralListener;
import listeners.BeatDecrementListener;
import listeners.BeatIncrementListener;
import listeners.CarrierDecrementListener;
import listeners.CarrierIncrementListener;
import listeners.DurationSetListener;
import listeners.PlaylistClickListener;
import listeners.ReminderSelectListener;
import listeners.SaveNameListener;
import listeners.TimeChangedListener;

import adapters.DetailSoundAdapter;
import meditation.DurationAdapter;
import meditation.SoundAdapter;
import meditation.SoundListAdapter;

import audio.BinauralToneGenerator;

import model.BinauralCategory;
import model.SoundItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import utils.AdsConstants;
import utils.AdsUtil;
import utils.PreferenceHelper;
import utils.RepeatTouchListener;
import utils.ViewEffects;

import com.google.gson.Gson;

/**
 * Nearly all state is held in public fields. Helper objects such as PlaylistClickListener,
 * ReminderSelectListener and ApplyBinauralListener are built with this activity as an argument, so
 * they can reach and change that state directly. Dialogs are rebuilt each time they open, and the
 * latest instance is kept in a field so that listeners created in the same method can dismiss it.
 */
public class BinauralDetailActivity extends AppCompatActivity {
    public DetailSoundAdapter detailSoundAdapter;
    public RecyclerView detailRecycler;
    public RelativeLayout controlsLayout;
    public ImageView backNavButton;
    public TextView headerText;
    public RelativeLayout durationLayout;
    public ImageView timerButton;
    public TextView timeText;
    public ImageView gongButton;
    public ImageView pauseButton;
    public ImageView backgroundButton;
    public ImageView waveButton;
    public ImageView saveButton;
    public ImageView backgroundImage;
    public ImageView addSoundButton;
    public SoundListAdapter musicAdapter, natureAdapter, animalsAdapter;

    /**
     * Highest step of the music stream, held as a float. The main screen's seek bars run from 0 to
     * this value, and progress / maxVolume turns a step into a 0..1 player gain; with a maximum of
     * 15, progress 6 gives 0.4. Because this is a float, that division does not truncate to 0.
     */
    public float maxVolume;
    public AudioManager audioManager;
    public SoundAdapter soundListAdapter;
    public AlertDialog binauralSelectDialog;
    public AlertDialog saveNameDialog;

    public AlertDialog durationDialog;
    public AlertDialog customDurationDialog;
    public DurationAdapter durationAdapter;
    public AlertDialog reminderDialog;
    //reminder durations are re used for duration adapter
    public AlertDialog soundMixerDialog;

    /**
     * Main-screen bars for the background track and for the tone. Each stores its gain in the
     * session as well as in the player it drives.
     */
    public SeekBar volumeSeekBar, waveVolumeSeekBar;


    /**
     * Preference key holding this session's JSON, taken from the intent extra currentCat. onCreate
     * reads from this key and onBackPressed writes to the same key.
     */
    public String currentCategory = "";
    /**
     * Session record parsed from that JSON. Its sounds list is the source that the parallel player
     * lists follow, and its volumes and background name are changed in place while the screen is
     * open.
     */
    public BinauralCategory session;
    /**
     * musicPlayer exists only while session.backgroundMusic is non-empty, which is why every use
     * of it is guarded by that name check. gongPlayer is always created and plays the reminder
     * sound.
     */
    public MediaPlayer musicPlayer, gongPlayer;
    /**
     * Background gain from 0 to 1, kept equal to session.musicVolume by every slider that sets it.
     * It is applied again each time playSound or restartBackgroundMusic starts the track.
     */
    public float musicVolume;

    public BinauralToneGenerator toneGenerator;
    /**
     * Working copies of the session frequencies, used to build toneGenerator and to fill the wave
     * dialog. The save button copies them back into the session for custom sessions.
     */
    public float carrierFrequency;
    public float beatFrequency;

    /**
     * Guard for playSound, pauseSound and stopSound, which each act only when the flag differs
     * from their target, so a repeated play or pause does nothing.
     */
    public boolean isPlaying = false;

    /**
     * soundIndexes and soundVolumes are parallel to players and to session.sounds: entry i of each
     * describes the same sound. playSound loops over soundIndexes.size() but reads players.get(i)
     * and soundVolumes.get(i), so the three sizes must stay equal. The values in soundIndexes are
     * positions in session.sounds after onCreate, but positions within a filtered choice list
     * after an add, and in this class only their count is read.
     */
    public final ArrayList<Integer> soundIndexes = new ArrayList<>();
    public final ArrayList<Float> soundVolumes = new ArrayList<>();

    /**
     * One looping MediaPlayer per ambient sound. Each is released when its sound is removed in the
     * mixer dialog, or in onDestroy.
     */
    public final ArrayList<MediaPlayer> players = new ArrayList<>();
    public ObjectAnimator pulseAnimator;

    /**
     * Length in seconds taken from the custom time picker, made of whole hours and minutes only.
     * It is set to 5 * 60 before the picker is read.
     */
    public int customDurationSeconds = 0;
    /**
     * Seconds counted by countdownTask while playing. It is reset to 0 when a new fixed duration
     * is chosen or when the duration runs out.
     */
    public int elapsedSeconds = 0;
    public Handler handler;
    /**
     * Makes the gong sound once per countdown: it is set when the gong plays and cleared together
     * with elapsedSeconds.
     */
    public boolean reminderPlayed = false;

    /**
     * Channel id, name and description used by updateNotification. The three action strings serve
     * both as the IntentFilter actions registered in onCreate and as the actions of the
     * notification's broadcast intents, so the two must match.
     */
    public final String notificationChannelId = "meditation";
    public final String notificationChannelName = "Meditation";
    public final String notificationChannelDescription = "Meditation Notification";
    public final String actionPlay = "actionPlay";
    public final String actionPause = "actionPause";
    public final String actionStop = "actionStop";


    /**
     * Sounds offered by the add dialog, rebuilt on each opening from the catalog minus the sounds
     * already in the session. The index handed to each select listener points into one of these
     * lists, not into the catalog.
     */
    public final ArrayList<SoundItem> musicChoices = new ArrayList<>();
    public final ArrayList<SoundItem> natureChoices = new ArrayList<>();
    public final ArrayList<SoundItem> animalChoices = new ArrayList<>();


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The theme and language helpers run before setContentView, so whatever they change is in
        // effect when the layout is inflated.
        super.onCreate(savedInstanceState);
        AdsUtil.applyTheme(BinauralDetailActivity.this);
        AdsUtil.applyLanguage(BinauralDetailActivity.this);
        setContentView(R.layout.activity_binaural_details);

        // maxVolume is fetched once here. The two seek bars below and the mixer dialog's device
        // volume bar all use it as their range.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Hardware volume keys adjust the music stream while this screen is in front. This is the
        // same stream the device volume bar in the mixer reads and sets.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        detailRecycler = findViewById(R.id.recDetailSound);
        controlsLayout = findViewById(R.id.relControls);
        headerText = findViewById(R.id.txtHeader);
        timeText = findViewById(R.id.txtTime);


        backNavButton = findViewById(R.id.imgBackNavigation);
        backgroundButton = findViewById(R.id.imgChangeBackground);
        waveButton = findViewById(R.id.imgChangeWave);

        gongButton = findViewById(R.id.imgGong);
        backgroundImage = findViewById(R.id.imgBack);
        saveButton = findViewById(R.id.imgSave);
        pauseButton = findViewById(R.id.imgPause);
        durationLayout = findViewById(R.id.relDuration);
        timerButton = findViewById(R.id.imgTimer);
        addSoundButton = findViewById(R.id.imgSoundAdd);


        volumeSeekBar = findViewById(R.id.seekVolume);
        waveVolumeSeekBar = findViewById(R.id.seekWaveVolume);


        currentCategory = getIntent().getStringExtra("currentCat");
        headerText.setText(getIntent().getStringExtra("currentName"));

        //getting session details
        Gson jsonConverter = new Gson();

        // A session must already be stored under this key. The JSON string is parsed straight into
        // a BinauralCategory with no fallback.
        String json = PreferenceHelper.getString(this, currentCategory, "");
        session = jsonConverter.fromJson(json, BinauralCategory.class);
        // A background name of convert, matched ignoring case, is treated as no music for the rest
        // of this screen. Later checks therefore only need to test for the empty name.
        if (session.backgroundMusic.equalsIgnoreCase("convert"))
            session.backgroundMusic = "";

        // Both the duration and the reminder lists are indexed by saved preference positions below
        // and in countdownTask. If either list is empty, the screen clears all notifications and
        // finishes. The return skips the rest of setup, including receiver registration and player
        // creation.
        if (AdsConstants.durations.size() == 0 || AdsConstants.reminders.size() == 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            finish();
            return;
        }

        // The icon shows pause at once because playSound runs at the end of onCreate.
        pauseButton.setImageResource(R.drawable.ic_pause_circle);

        // The lists are emptied before the loop below refills them, so they start aligned with
        // session.sounds.
        players.clear();
        soundIndexes.clear();
        soundVolumes.clear();
        volumeSeekBar.setMax((int) maxVolume);
        // Stored gains run from 0 to 1 and are scaled to stream steps. The cast truncates, so a
        // gain of 0.5 with 15 steps shows progress 7.
        volumeSeekBar.setProgress((int) (session.musicVolume * maxVolume));

        waveVolumeSeekBar.setMax((int) maxVolume);
        waveVolumeSeekBar.setProgress((int) (session.volume * maxVolume));
        // The horizontal playlist strip shows session.sounds. Taps go to PlaylistClickListener,
        // which is given this activity.
        detailSoundAdapter = new DetailSoundAdapter(this, session.sounds);
        detailSoundAdapter.listener = new PlaylistClickListener(this);

        //initialize tone generator
        carrierFrequency = session.carrierFrequency;
        beatFrequency = session.beatFrequency;

        // The generator is built from the session frequencies. Its audioTrack must exist before
        // the volume is set on it below.
        toneGenerator = new BinauralToneGenerator(carrierFrequency, beatFrequency);

        // Track resources are looked up by name in res/raw through AdsUtil.getResourceId. It is
        // the same name the background dialogs compare against.
        if (!session.backgroundMusic.equalsIgnoreCase(""))
            musicPlayer = MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", session.backgroundMusic));
        gongPlayer = MediaPlayer.create(this, R.raw.reminder_gong);


        // One player per saved sound is created here. Index i is appended to all three parallel
        // lists in the same pass, so they stay aligned.
        for (int i = 0; i < session.sounds.size(); i++) {
            soundIndexes.add(i);
            players.add(MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", session.sounds.get(i).name)));
            soundVolumes.add(session.sounds.get(i).volume);
        }

        if (!session.backgroundMusic.equalsIgnoreCase(""))
            musicPlayer.setVolume(session.musicVolume, session.musicVolume);


        // The tone gain goes both to the AudioTrack and to toneGenerator.volume. playSound reads
        // the latter when it restores the volume after restarting the track.
        toneGenerator.audioTrack.setStereoVolume(session.volume, session.volume);
        toneGenerator.volume = session.volume;
        musicVolume = session.musicVolume;

        //initialize recycler view
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        detailRecycler.setLayoutManager(layoutManager);
        detailRecycler.setAdapter(detailSoundAdapter);
        // The background picture is a drawable named after session.id, so setting id to
        // bin_custom_back on save also selects that picture on the next load.
        backgroundImage.setImageResource(AdsUtil.getResourceId(this, "drawable", session.id));

        // Three sounds is the cap. The add button hides at three here and in each add and remove
        // path.
        if (session.sounds.size() == 3)
            addSoundButton.setVisibility(View.GONE);
        else
            addSoundButton.setVisibility(View.VISIBLE);

        musicAdapter = new SoundListAdapter(this, AdsConstants.musicSounds);
        natureAdapter = new SoundListAdapter(this, AdsConstants.natureSounds);
        animalsAdapter = new SoundListAdapter(this, AdsConstants.animalSounds);

        // Reminder position 0 means no reminder; any other saved position turns the bell icon on.
        if (PreferenceHelper.getInt(this, "currentReminder", 0) != 0)
            gongButton.setImageResource(R.drawable.ic_notifications_on);
        else
            gongButton.setImageResource(R.drawable.ic_notifications_none);

        // Background pulse: the image scales from its current size to 1.5 times over 8000 ms and
        // back again without end, a 16 second cycle. playSound starts or resumes it and pauseSound
        // pauses it, so the scale continues from where it stopped.
        pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                backgroundImage,
                PropertyValuesHolder.ofFloat("scaleX", 1.5f),
                PropertyValuesHolder.ofFloat("scaleY", 1.5f)
        );

        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);    //Repeat form Stored start and end values
        pulseAnimator.setDuration(8000);


        // The button toggles on isPlaying, then refreshes the notification and restarts the 20
        // second hide timer, as every control on this screen does.
        pauseButton.setOnClickListener(v -> {
            if (isPlaying)
                pauseSound(null);
            else
                playSound(null);

            updateNotification();
            scheduleHideControls();
        });
        ViewEffects.applyPressEffect(pauseButton);


        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // musicPlayer is only touched when a background name is set, since the player is
                // null otherwise. Progress is turned into a 0..1 gain and stored in both
                // musicVolume and the session, so it survives a track change and the save in
                // onBackPressed.
                if (!session.backgroundMusic.equalsIgnoreCase(""))
                    musicPlayer.setVolume(progress / maxVolume, progress / maxVolume);
                musicVolume = progress / maxVolume;
                session.musicVolume = progress / maxVolume;
                scheduleHideControls();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        waveVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Same conversion for the tone. The gain goes to the AudioTrack now, to
                // toneGenerator.volume for the restore in playSound, and to session.volume, which
                // playSound applies last.
                toneGenerator.audioTrack.setStereoVolume(progress / maxVolume, progress / maxVolume);
                toneGenerator.volume = progress / maxVolume;
                session.volume = progress / maxVolume;
                scheduleHideControls();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The timer icon and the countdown area both open the duration picker.
        timerButton.setOnClickListener(v -> {
            showDurationDialog();
            scheduleHideControls();
        });
        ViewEffects.applyPressEffect(timerButton);

        durationLayout.setOnClickListener(v -> {
            showDurationDialog();
            scheduleHideControls();
        });
        ViewEffects.applyPressEffect(durationLayout);


        backNavButton.setOnClickListener(v -> {
            // This uses the same path as the system back key, so the session is saved before the
            // screen finishes.
            onBackPressed();
            scheduleHideControls();
        });
        ViewEffects.applyPressEffect(backNavButton);


        gongButton.setOnClickListener(v -> {
            // With no reminders, the button only restarts the hide timer.
            if (AdsConstants.reminders.size() != 0) {
                // The saved reminder position must be a valid index into reminders. Every entry is
                // cleared first, so only that one shows as selected.
                int durationPosition = PreferenceHelper.getInt(BinauralDetailActivity.this, "currentReminder", 0);
                for (int i = 0; i < AdsConstants.reminders.size(); i++)
                    AdsConstants.reminders.get(i).selected = false;
                AdsConstants.reminders.get(durationPosition).selected = true;
                //showing click items
                reminderAdapter = new DurationAdapter(AdsConstants.reminders);
                @SuppressLint("InflateParams") View reminderView = getLayoutInflater().inflate(R.layout.dialog_custom_duration_reminder, null);
                reminderAdapter.listener = new ReminderSelectListener(BinauralDetailActivity.this);
                RecyclerView recyclerView = reminderView.findViewById(R.id.recDuration);

                LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
                recyclerView.setLayoutManager(layoutManager1);
                recyclerView.setAdapter(reminderAdapter);

                AlertDialog.Builder builder = new AlertDialog.Builder(BinauralDetailActivity.this);
                builder.setView(reminderView);
                reminderDialog = builder.create();
                reminderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                reminderDialog.show();
            }
            scheduleHideControls();
        });
        ViewEffects.applyPressEffect(gongButton);


        backgroundButton.setOnClickListener(v -> {
            showBackgroundDialog();
            scheduleHideControls();
        });
        ViewEffects.applyPressEffect(backgroundButton);


        waveButton.setOnClickListener(v -> {
            @SuppressLint("InflateParams") View binauralSelectLayout = getLayoutInflater().inflate(R.layout.dialog_custom_select_binaural, null);
            Button btnset = binauralSelectLayout.findViewById(R.id.btnSet);
            ImageView imgCMinus = binauralSelectLayout.findViewById(R.id.imgCMinus), imgCAdd = binauralSelectLayout.findViewById(R.id.imgCAdd), imgBMinus = binauralSelectLayout.findViewById(R.id.imgBMinus), imgBAdd = binauralSelectLayout.findViewById(R.id.imgBAdd);
            EditText edtCarrier = binauralSelectLayout.findViewById(R.id.edtCarrier), edtBeat = binauralSelectLayout.findViewById(R.id.edtBeat);
            // The fields start from the working frequencies as text; for example, 200.0f becomes
            // 200.0.
            edtCarrier.setText("" + carrierFrequency);
            edtBeat.setText("" + beatFrequency);

            // Each plus and minus button wraps its step listener in RepeatTouchListener. The step
            // listener is given this activity and the edit text it changes.
            imgCMinus.setOnTouchListener(new RepeatTouchListener(new CarrierDecrementListener(BinauralDetailActivity.this, edtCarrier)));

            imgCAdd.setOnTouchListener(new RepeatTouchListener(new CarrierIncrementListener(BinauralDetailActivity.this, edtCarrier)));

            imgBMinus.setOnTouchListener(new RepeatTouchListener(new BeatDecrementListener(BinauralDetailActivity.this, edtBeat)));

            imgBAdd.setOnTouchListener(new RepeatTouchListener(new BeatIncrementListener(BinauralDetailActivity.this, edtBeat)));

            // The Set button hands both fields, together with this activity, to
            // ApplyBinauralListener.
            btnset.setOnClickListener(new ApplyBinauralListener(BinauralDetailActivity.this, edtBeat, edtCarrier));

            AlertDialog.Builder binauralSelectDialogBuilder = new AlertDialog.Builder(BinauralDetailActivity.this);
            binauralSelectDialogBuilder.setView(binauralSelectLayout);
            binauralSelectDialog = binauralSelectDialogBuilder.create();
            binauralSelectDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            binauralSelectDialog.show();
            scheduleHideControls();


        });
        ViewEffects.applyPressEffect(waveButton);

        saveButton.setOnClickListener(v -> {
            PreferenceHelper.getInt(BinauralDetailActivity.this, "binCatCount", 0);
            // Custom sessions are updated in memory: the working frequencies are copied in and id
            // is set to bin_custom_back. Nothing is written to preferences in this branch; the
            // changed session is stored when onBackPressed serializes it.
            if (session.isCustom) {
                session.beatFrequency = beatFrequency;
                session.carrierFrequency = carrierFrequency;
                session.id = "bin_custom_back";
                Toast.makeText(BinauralDetailActivity.this, getResources().getString(R.string.text_saved), Toast.LENGTH_SHORT).show();
            } else {
                // Other sessions ask for a name first. SaveNameListener is given this activity and
                // the name field.
                @SuppressLint("InflateParams") View saveBinauralLayout = getLayoutInflater().inflate(R.layout.dialog_save_binaural, null);
                Button btnset = saveBinauralLayout.findViewById(R.id.btnSet);
                EditText txtName = saveBinauralLayout.findViewById(R.id.edtName);

                btnset.setOnClickListener(new SaveNameListener(BinauralDetailActivity.this, txtName));

                AlertDialog.Builder saveNameDialogBuilder = new AlertDialog.Builder(BinauralDetailActivity.this);
                saveNameDialogBuilder.setView(saveBinauralLayout);
                saveNameDialog = saveNameDialogBuilder.create();
                saveNameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                saveNameDialog.show();
            }
            scheduleHideControls();
        });

        addSoundButton.setOnClickListener(v -> {
            // With no background track, the add list opens directly. Otherwise the mixer opens
            // first, showing the track alongside the sounds.
            if (session.backgroundMusic.equalsIgnoreCase(""))
                showAddSoundDialog();
            else
                showSoundMixerDialog();
            scheduleHideControls();
        });
        ViewEffects.applyPressEffect(addSoundButton);


        // One receiver handles all three actions and is registered once per action. From Android 8
        // the overload taking RECEIVER_NOT_EXPORTED is used; older versions use the plain
        // overload. onDestroy unregisters the receiver, which removes all three registrations at
        // once.
        final String ACTION_INTENT_PAUSE = actionPause;
        final String ACTION_INTENT_PLAY = actionPlay;
        final String ACTION_INTENT_STOP = actionStop;

        // Check for Android Version >= 8
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // If Version >= 8 , add context-wide receiver
            registerReceiver(actionReceiver,
                    new IntentFilter(ACTION_INTENT_PAUSE),
                    Context.RECEIVER_NOT_EXPORTED);

            registerReceiver(actionReceiver,
                    new IntentFilter(ACTION_INTENT_PLAY),
                    Context.RECEIVER_NOT_EXPORTED);

            registerReceiver(actionReceiver,
                    new IntentFilter(ACTION_INTENT_STOP),
                    Context.RECEIVER_NOT_EXPORTED);

        } else {
            // if Version < 8 , add context-wide receiver
            registerReceiver(actionReceiver,
                    new IntentFilter(ACTION_INTENT_PAUSE));

            registerReceiver(actionReceiver,
                    new IntentFilter(ACTION_INTENT_PLAY));

            registerReceiver(actionReceiver,
                    new IntentFilter(ACTION_INTENT_STOP));

        }

        // Tapping the background brings the controls back. After HideControlsTask has hidden them,
        // fadeControlsOnBack is true and the layout's alpha is also animated to 1 over 1000 ms.
        backgroundImage.setOnClickListener(v -> {
            controlsLayout.setVisibility(View.VISIBLE);
            if (fadeControlsOnBack)
                controlsLayout.animate().alpha(1.0f).setDuration(1000).setListener(new FadeInListener()).start();
            scheduleHideControls();
        });

        // Playback starts as soon as setup finishes, and this also posts the first notification.
        playSound(null);

    }

    /**
     * Starts everything when not playing and does nothing if already playing. The countdown
     * restarts only when a duration is saved, and its position continues from elapsedSeconds,
     * which this method does not reset.
     */
    public void playSound(View view) {
        if (!isPlaying) {
            if (PreferenceHelper.getInt(this, "currentDuration", 0) != 0)
                startCountdown();
            // Volume and looping are set again before each start, since musicVolume may have
            // changed while paused, or the player may be new after a track change.
            if (!session.backgroundMusic.equalsIgnoreCase("")) {
                musicPlayer.setVolume(musicVolume, musicVolume);
                musicPlayer.setLooping(true);
                musicPlayer.start();
            }
            // Players are started in list order with their stored gains. The loop bound is
            // soundIndexes.size(), so players and soundVolumes must be at least as long.
            for (int i = 0; i < soundIndexes.size(); i++) {
                players.get(i).setVolume(soundVolumes.get(i), soundVolumes.get(i));
                players.get(i).setLooping(true);
                players.get(i).start();
            }

            isPlaying = true;
            pauseButton.setImageResource(R.drawable.ic_pause_circle);
            // Resuming a paused animator keeps its current scale; start is used only when it was
            // never started.
            if (pulseAnimator.isPaused()) {
                pulseAnimator.resume();
            } else {
                pulseAnimator.start();
            }
            // The static track is rewound with reloadStaticData and looped from frame 0 to
            // sampleCount / 2, where -1 asks for endless looping; with a sampleCount of 88200 the
            // loop ends at frame 44100. The calling thread sleeps 50 ms after play before the gain
            // is set. Any exception in this block is swallowed, and the rest of playSound still
            // runs.
            try {
                // restart the looping tone buffer, then restore its volume after a short delay
                AudioTrack audioTrack = toneGenerator.audioTrack;
                audioTrack.reloadStaticData();
                audioTrack.setLoopPoints(0, toneGenerator.sampleCount / 2, -1);
                audioTrack.play();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                audioTrack.setStereoVolume(toneGenerator.volume, toneGenerator.volume);
            } catch (Exception e) {
                // ignored
            }
            // After the block, the gain is set again from session.volume and copied to
            // toneGenerator.volume, so the session value is the one that holds.
            toneGenerator.audioTrack.setStereoVolume(session.volume, session.volume);
            toneGenerator.volume = session.volume;

            scheduleHideControls();
            updateNotification();
        }
    }

    /**
     * Pauses the players but stops the tone generator. The countdown chain is not removed here:
     * countdownTask keeps ticking, but elapsedSeconds only grows while isPlaying, so the remaining
     * time holds still. The countdown area and bell are hidden and the timer icon is shown until
     * playSound calls startCountdown again.
     */
    public void pauseSound(View view) {
        if (isPlaying) {
            try {
                toneGenerator.stop();
            } catch (Exception e) {
                // ignored
            }
            if (!session.backgroundMusic.equalsIgnoreCase(""))
                musicPlayer.pause();
            gongPlayer.pause();
            for (int i = 0; i < players.size(); i++)
                players.get(i).pause();
            pauseButton.setImageResource(R.drawable.ic_play_circle);
            isPlaying = false;
            durationLayout.setVisibility(View.GONE);
            gongButton.setVisibility(View.GONE);
            timerButton.setVisibility(View.VISIBLE);
            pulseAnimator.pause();
            updateNotification();
        }
    }

    /**
     * Within this class only onDestroy calls this. A stopped MediaPlayer cannot be started again
     * without being prepared, so this is a final stop. The tone is stopped once, then again after
     * shouldRelease is set, so the second call runs with that flag on.
     */
    public void stopSound(View view) {
        if (isPlaying) {
            if (!session.backgroundMusic.equalsIgnoreCase(""))
                musicPlayer.stop();
            gongPlayer.stop();
            try {
                toneGenerator.stop();
                toneGenerator.shouldRelease = true;
                toneGenerator.stop();
            } catch (Exception e) {
                // ignored
            }
            for (int i = 0; i < players.size(); i++)
                players.get(i).stop();
            isPlaying = false;
        }
    }

    /**
     * Rebuilds the whole playback notification from current state. On Android 8 and later the
     * channel is created at low importance with sound and vibration off. Creating it again with
     * the same id does not add a second channel.
     */
    public final void updateNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(notificationChannelDescription);
            channel.enableLights(true);
            channel.enableVibration(false);
            channel.setSound(null, null);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel(channel);
        }


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        mBuilder.setColor(Color.parseColor("#FF8736"));
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setPriority(Notification.PRIORITY_LOW);


        PendingIntent playIntent, pauseIntent;
        final String ACTION_INTENT_PAUSE = actionPause;
        final String ACTION_INTENT_PLAY = actionPlay;
        final String ACTION_INTENT_STOP = actionStop;


        // PendingIntent flags by API level: immutable plus cancel-current from API 34, mutable
        // plus cancel-current on API 31 to 33, and none below 31. API 31 and later require one of
        // the two mutability flags.
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_CANCEL_CURRENT;
        } else {
            flags = 0;
        }


        // The play and pause broadcasts share request code 0 but carry different actions, so they
        // remain two distinct PendingIntents.
        Intent playIntentData = new Intent();
        playIntentData.setAction(ACTION_INTENT_PLAY);
        playIntent = PendingIntent.getBroadcast(BinauralDetailActivity.this, 0, playIntentData, flags);


        Intent pauseIntentData = new Intent();
        pauseIntentData.setAction(ACTION_INTENT_PAUSE);
        pauseIntent = PendingIntent.getBroadcast(BinauralDetailActivity.this, 0, pauseIntentData, flags);

        Intent stopIntentData = new Intent();
        stopIntentData.setAction(ACTION_INTENT_STOP);

        RemoteViews notificationLayout = new RemoteViews(getPackageName(), R.layout.row_notification);
        int statusIcon;
        // The single button in the custom layout sends pause while playing and play while paused,
        // and its icon matches that state.
        if (isPlaying) {
            notificationLayout.setOnClickPendingIntent(R.id.imgPause, pauseIntent);
            statusIcon = R.drawable.ic_pause_circle;
        } else {
            notificationLayout.setOnClickPendingIntent(R.id.imgPause, playIntent);
            statusIcon = R.drawable.ic_play_circle;
        }

        notificationLayout.setImageViewResource(R.id.imgPause, statusIcon);
        notificationLayout.setTextViewText(R.id.txtCategory, headerText.getText().toString());
        mBuilder.setContent(notificationLayout);


        Intent intent = new Intent(this, BinauralDetailActivity.class);
        // Tapping the notification reopens this screen through its own launch intent, so the
        // currentCat and currentName extras come along. FLAG_UPDATE_CURRENT refreshes any existing
        // PendingIntent with request code 101.
        getIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, 101,
                getIntent(), flags | PendingIntent.FLAG_UPDATE_CURRENT
        );

        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setOngoing(true);
        // All of this app's notifications are cleared before the new one is posted under id 101.
        // It is marked ongoing, so the user cannot swipe it away.
        notificationManager.cancelAll();
        notificationManager.notify(101, mBuilder.build());
    }

    public void playLoop(View view) {
    }

    /**
     * Dispatches on the broadcast action, matched ignoring case. Play and pause go through the
     * same guarded methods as the on-screen button. Stop finishes the screen and clears the
     * notification, and onDestroy then stops and releases playback.
     */
    public final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(actionPlay))
                playSound(null);
            else if (intent.getAction().equalsIgnoreCase(actionPause))
                pauseSound(null);
            else if (intent.getAction().equalsIgnoreCase(actionStop)) {
                finish();
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }

        }
    };


    /**
     * The old player is stopped and released, and a new one is created only when a track name is
     * set. The new player takes its volume from musicVolume and starts at once while playing;
     * otherwise playSound starts it.
     */
    public final void restartBackgroundMusic() {
        // The released player is set to null so that onDestroy's null check skips it once no music
        // is chosen.
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.release();
            musicPlayer = null;
        }
        if (!session.backgroundMusic.equalsIgnoreCase("")) {
            musicPlayer = MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", session.backgroundMusic));
            musicPlayer.setVolume(musicVolume, musicVolume);
            musicPlayer.setLooping(true);
            if (isPlaying)
                musicPlayer.start();
        }
    }

    /**
     * Opens the background-track chooser. Each row writes a track name into the session and
     * restarts the player, so the music changes at once and follows the current play or pause
     * state.
     */
    public final void showBackgroundDialog() {
        //binaural background music

        View soundSelectLayout = getLayoutInflater().inflate(R.layout.dialog_binuaral_sound, null);
        RelativeLayout imgBirds = soundSelectLayout.findViewById(R.id.relBirds);
        RelativeLayout imgHeaven = soundSelectLayout.findViewById(R.id.relHeaven);
        RelativeLayout imgMorning = soundSelectLayout.findViewById(R.id.relMorning);
        RelativeLayout imgMotivational = soundSelectLayout.findViewById(R.id.relMotivational);
        RelativeLayout imgOmChanting = soundSelectLayout.findViewById(R.id.relOmChanting);
        RelativeLayout imgPeaceAndHappy = soundSelectLayout.findViewById(R.id.relPeaceAndHappy);
        RelativeLayout imgPeacefull = soundSelectLayout.findViewById(R.id.relPeacefull);
        RelativeLayout imgPerfectRain = soundSelectLayout.findViewById(R.id.relPerfectRain);
        RelativeLayout imgSoftGuitar = soundSelectLayout.findViewById(R.id.relSoftGuitar);
        RelativeLayout imgSoftWater = soundSelectLayout.findViewById(R.id.relSoftWater);
        RelativeLayout imgTemple = soundSelectLayout.findViewById(R.id.relTemple);
        RelativeLayout imgNoMusic = soundSelectLayout.findViewById(R.id.relNoMusic);

        ImageView imgSelectBirds = soundSelectLayout.findViewById(R.id.imgBirds);
        ImageView imgSelectHeaven = soundSelectLayout.findViewById(R.id.imgHeaven);
        ImageView imgSelectMorning = soundSelectLayout.findViewById(R.id.imgMorning);
        ImageView imgSelectMotivational = soundSelectLayout.findViewById(R.id.imgMotivational);
        ImageView imgSelectOmChanting = soundSelectLayout.findViewById(R.id.imgOmChanting);
        ImageView imgSelectPeaceAndHappy = soundSelectLayout.findViewById(R.id.imgPeaceAndHappy);
        ImageView imgSelectPeacefull = soundSelectLayout.findViewById(R.id.imgPeaceful);
        ImageView imgSelectPerfectRain = soundSelectLayout.findViewById(R.id.imgPerfectRain);
        ImageView imgSelectSoftGuitar = soundSelectLayout.findViewById(R.id.imgSoftGuitar);
        ImageView imgSelectSoftWater = soundSelectLayout.findViewById(R.id.imgSoftWater);
        ImageView imgSelectTemple = soundSelectLayout.findViewById(R.id.imgTemple);
        ImageView imgSelectNoMusic = soundSelectLayout.findViewById(R.id.imgNoMusic);

        // Marks the current track's radio button; empty and convert both mark no music. A name not
        // listed here leaves every radio button unchecked.
        if (session.backgroundMusic.equalsIgnoreCase("") || session.backgroundMusic.equalsIgnoreCase("convert"))
            imgSelectNoMusic.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("birds_singing"))
            imgSelectBirds.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("heaven_water"))
            imgSelectHeaven.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("morning_relaxation"))
            imgSelectMorning.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("motivational"))
            imgSelectMotivational.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("om_chantting"))
            imgSelectOmChanting.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("peace_and_happy"))
            imgSelectPeaceAndHappy.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("peaceful"))
            imgSelectPeacefull.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("perfect_rain"))
            imgSelectPerfectRain.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("soft_guitar"))
            imgSelectSoftGuitar.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("soft_water"))
            imgSelectSoftWater.setImageResource(R.drawable.ic_radio_button_checked);
        else if (session.backgroundMusic.equalsIgnoreCase("temple"))
            imgSelectTemple.setImageResource(R.drawable.ic_radio_button_checked);


        // Each row's lambda dismisses binauralDialog. That field is assigned below before the
        // dialog is shown, so it is set by the time a row can be tapped.
        imgNoMusic.setOnClickListener(v -> {
            session.backgroundMusic = "";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });

        imgBirds.setOnClickListener(v -> {
            session.backgroundMusic = "birds_singing";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });

        imgHeaven.setOnClickListener(v -> {
            session.backgroundMusic = "heaven_water";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgMorning.setOnClickListener(v -> {
            session.backgroundMusic = "morning_relaxation";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgMotivational.setOnClickListener(v -> {
            session.backgroundMusic = "motivational";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgOmChanting.setOnClickListener(v -> {
            session.backgroundMusic = "om_chantting";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgPeaceAndHappy.setOnClickListener(v -> {
            session.backgroundMusic = "peace_and_happy";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgPeacefull.setOnClickListener(v -> {
            session.backgroundMusic = "peaceful";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgPerfectRain.setOnClickListener(v -> {
            session.backgroundMusic = "perfect_rain";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgSoftGuitar.setOnClickListener(v -> {
            session.backgroundMusic = "soft_guitar";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgSoftWater.setOnClickListener(v -> {
            session.backgroundMusic = "soft_water";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });
        imgTemple.setOnClickListener(v -> {
            session.backgroundMusic = "temple";
            restartBackgroundMusic();
            binauralDialog.dismiss();
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(BinauralDetailActivity.this);
        builder.setView(soundSelectLayout);
        binauralDialog = builder.create();
        binauralDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        binauralDialog.show();
    }

    public AlertDialog addSoundDialog;

    /**
     * Offers the sounds not yet in the session, and adds the picked one to all the parallel lists.
     */
    public final void showAddSoundDialog() {
        musicChoices.clear();
        natureChoices.clear();
        animalChoices.clear();
        @SuppressLint("InflateParams") View addSoundLayout = getLayoutInflater().inflate(R.layout.dialog_custom_sound_add_list, null);

        // A catalog sound is left out when its name equals, ignoring case, the name of any sound
        // already in the session; for a session holding rain, a catalog entry named Rain is
        // skipped.
        for (int i = 0; i < AdsConstants.musicSounds.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < session.sounds.size(); j++) {
                if (AdsConstants.musicSounds.get(i).name.equalsIgnoreCase(session.sounds.get(j).name)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                musicChoices.add(AdsConstants.musicSounds.get(i));
        }

        for (int i = 0; i < AdsConstants.natureSounds.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < session.sounds.size(); j++) {
                if (AdsConstants.natureSounds.get(i).name.equalsIgnoreCase(session.sounds.get(j).name)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                natureChoices.add(AdsConstants.natureSounds.get(i));
        }


        for (int i = 0; i < AdsConstants.animalSounds.size(); i++) {
            boolean isExist = false;
            for (int j = 0; j < session.sounds.size(); j++) {
                if (AdsConstants.animalSounds.get(i).name.equalsIgnoreCase(session.sounds.get(j).name)) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist)
                animalChoices.add(AdsConstants.animalSounds.get(i));
        }

        musicAdapter = new SoundListAdapter(this, musicChoices);
        natureAdapter = new SoundListAdapter(this, natureChoices);
        animalsAdapter = new SoundListAdapter(this, animalChoices);

        // The picked item is appended to session.sounds. A new looping player is made with the
        // item's own volume and started only if playback is running, and the volume is appended
        // last, so every parallel list grows by one. The dialog then closes and the mixer opens so
        // the new sound can be adjusted.
        musicAdapter.selectListener = index -> {
            session.sounds.add(musicChoices.get(index));
            soundIndexes.add(index);
            players.add(MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", musicChoices.get(index).name)));
            players.get(players.size() - 1).setVolume(musicChoices.get(index).volume, musicChoices.get(index).volume);
            players.get(players.size() - 1).setLooping(true);
            if (isPlaying)
                players.get(players.size() - 1).start();
            soundVolumes.add(musicChoices.get(index).volume);
            detailSoundAdapter.notifyDataSetChanged();

            addSoundDialog.dismiss();
            showSoundMixerDialog();

            if (session.sounds.size() == 3)
                addSoundButton.setVisibility(View.GONE);
            else
                addSoundButton.setVisibility(View.VISIBLE);

        };

        // Same steps as the music listener, applied to animalChoices.
        animalsAdapter.selectListener = index -> {
            session.sounds.add(animalChoices.get(index));
            soundIndexes.add(index);
            players.add(MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", animalChoices.get(index).name)));
            players.get(players.size() - 1).setVolume(animalChoices.get(index).volume, animalChoices.get(index).volume);
            players.get(players.size() - 1).setLooping(true);
            if (isPlaying)
                players.get(players.size() - 1).start();
            soundVolumes.add(animalChoices.get(index).volume);
            detailSoundAdapter.notifyDataSetChanged();

            addSoundDialog.dismiss();
            showSoundMixerDialog();

            if (session.sounds.size() == 3)
                addSoundButton.setVisibility(View.GONE);
            else
                addSoundButton.setVisibility(View.VISIBLE);

        };

        // Same steps as the music listener, applied to natureChoices.
        natureAdapter.selectListener = index -> {
            session.sounds.add(natureChoices.get(index));
            soundIndexes.add(index);
            players.add(MediaPlayer.create(this, AdsUtil.getResourceId(this, "raw", natureChoices.get(index).name)));
            players.get(players.size() - 1).setVolume(natureChoices.get(index).volume, natureChoices.get(index).volume);
            players.get(players.size() - 1).setLooping(true);
            if (isPlaying)
                players.get(players.size() - 1).start();
            soundVolumes.add(natureChoices.get(index).volume);
            detailSoundAdapter.notifyDataSetChanged();

            addSoundDialog.dismiss();
            showSoundMixerDialog();

            if (session.sounds.size() == 3)
                addSoundButton.setVisibility(View.GONE);
            else
                addSoundButton.setVisibility(View.VISIBLE);

        };


        RecyclerView recMusic, recNature, recAnimals;
        recMusic = addSoundLayout.findViewById(R.id.recMusic);
        recAnimals = addSoundLayout.findViewById(R.id.recAnimals);
        recNature = addSoundLayout.findViewById(R.id.recNature);

        // Each catalog group is shown as a six-column grid.
        recMusic.setLayoutManager(new GridLayoutManager(this, 6));
        recMusic.setAdapter(musicAdapter);

        recNature.setLayoutManager(new GridLayoutManager(this, 6));
        recNature.setAdapter(natureAdapter);

        recAnimals.setLayoutManager(new GridLayoutManager(this, 6));
        recAnimals.setAdapter(animalsAdapter);


        LinearLayout linBackground = addSoundLayout.findViewById(R.id.leyBackgroundMusic);
        AppCompatImageView imgMusic = addSoundLayout.findViewById(R.id.imgMusic), imgMusicChange = addSoundLayout.findViewById(R.id.imgMusicChange);
        TextView txtMusicName = addSoundLayout.findViewById(R.id.txtMusicName);

        // The header row shows the current track's label, or the muted icon and no-music text when
        // the name is empty or convert. A name not in the list keeps the note icon and leaves the
        // label as the layout sets it.
        linBackground.setVisibility(View.VISIBLE);
        imgMusic.setImageResource(R.drawable.ic_baseline_music_note_24);

        if (!session.backgroundMusic.equalsIgnoreCase("") && !session.backgroundMusic.equalsIgnoreCase("convert")) {
            if (session.backgroundMusic.equalsIgnoreCase("birds_singing"))
                txtMusicName.setText(getResources().getString(R.string.text_birds_singing));
            else if (session.backgroundMusic.equalsIgnoreCase("heaven_water"))
                txtMusicName.setText(getResources().getString(R.string.text_heaven));
            else if (session.backgroundMusic.equalsIgnoreCase("morning_relaxation"))
                txtMusicName.setText(getResources().getString(R.string.text_morning));
            else if (session.backgroundMusic.equalsIgnoreCase("motivational"))
                txtMusicName.setText(getResources().getString(R.string.text_motivational));
            else if (session.backgroundMusic.equalsIgnoreCase("om_chantting"))
                txtMusicName.setText(getResources().getString(R.string.text_om));
            else if (session.backgroundMusic.equalsIgnoreCase("peace_and_happy"))
                txtMusicName.setText(getResources().getString(R.string.text_peace_happy));
            else if (session.backgroundMusic.equalsIgnoreCase("peaceful"))
                txtMusicName.setText(getResources().getString(R.string.text_peaceful));
            else if (session.backgroundMusic.equalsIgnoreCase("perfect_rain"))
                txtMusicName.setText(getResources().getString(R.string.text_perfect_rain));
            else if (session.backgroundMusic.equalsIgnoreCase("soft_guitar"))
                txtMusicName.setText(getResources().getString(R.string.text_soft_guitar));
            else if (session.backgroundMusic.equalsIgnoreCase("soft_water"))
                txtMusicName.setText(getResources().getString(R.string.text_soft_water));
            else if (session.backgroundMusic.equalsIgnoreCase("temple"))
                txtMusicName.setText(getResources().getString(R.string.text_temple));
        } else {
            imgMusic.setImageResource(R.drawable.ic_baseline_music_off_24);
            txtMusicName.setText(getResources().getString(R.string.text_no_music));
        }


        // Switching to the track chooser closes this dialog, so the two are not left open together
        // from this path.
        imgMusicChange.setOnClickListener(v -> {
            showBackgroundDialog();
            addSoundDialog.dismiss();
        });

        AlertDialog.Builder addSoundDialogBuilder = new AlertDialog.Builder(BinauralDetailActivity.this);
        addSoundDialogBuilder.setView(addSoundLayout);
        addSoundDialog = addSoundDialogBuilder.create();
        addSoundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        addSoundDialog.show();
    }

    public AlertDialog binauralDialog;

    /**
     * Position 0 in durations means no limit, and 1 means a custom length stored in seconds under
     * currentDurationSeconds. Every other position uses that entry's seconds field, as
     * countdownTask reads them. An empty list returns at once.
     */
    public final void showDurationDialog() {
        if (AdsConstants.durations.size() == 0)
            return;

        // The saved position must be a valid index. All entries are cleared first, so only that
        // one shows as selected.
        int durationPosition = PreferenceHelper.getInt(BinauralDetailActivity.this, "currentDuration", 0);
        for (int i = 0; i < AdsConstants.durations.size(); i++)
            AdsConstants.durations.get(i).selected = false;
        AdsConstants.durations.get(durationPosition).selected = true;

        durationAdapter = new DurationAdapter(AdsConstants.durations);
        @SuppressLint("InflateParams") View v = getLayoutInflater().inflate(R.layout.dialog_custom_select_duration, null);
        durationAdapter.listener = index -> {
            durationDialog.dismiss();
            // Choosing custom closes the list and opens a time picker instead of saving the
            // position here. DurationSetListener, given this activity, handles the Set button.
            if (index == 1) {
                @SuppressLint("InflateParams") View customDurationLayout = getLayoutInflater().inflate(R.layout.dialog_custom_select_duration_custom, null);
                TimePicker timePicker = customDurationLayout.findViewById(R.id.timePicker);
                int savedDurationSeconds = PreferenceHelper.getInt(BinauralDetailActivity.this,
                        "currentDurationSeconds", 0);
                // The saved length is split into hours and minutes for the picker, defaulting to 5
                // * 60 when nothing is saved. For 5400 seconds: 5400 / 60 = 90 minutes, 90 % 60 =
                // 30 minutes and 90 / 60 = 1 hour, so the picker shows 1:30.
                savedDurationSeconds = savedDurationSeconds == 0 ? 5 * 60 : savedDurationSeconds;
                int selectedSeconds = savedDurationSeconds % 60;
                savedDurationSeconds = savedDurationSeconds / 60;
                int selectedMinute = savedDurationSeconds % 60;
                int selectedHour = savedDurationSeconds / 60;


                // setHour and setMinute exist from API 23. Older versions use setCurrentHour and
                // setCurrentMinute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    timePicker.setHour(selectedHour);
                    timePicker.setMinute(selectedMinute);
                } else {
                    timePicker.setCurrentHour(selectedHour);
                    timePicker.setCurrentMinute(selectedMinute);
                }


                Button btnSet = customDurationLayout.findViewById(R.id.btnSet);
                // customDurationSeconds is read back from the picker as hours * 3600 + minutes *
                // 60, so 1:30 gives 5400. TimeChangedListener, given this activity, is attached
                // only after this read.
                customDurationSeconds = 5 * 60;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    customDurationSeconds = timePicker.getHour() * 60 * 60 + timePicker.getMinute() * 60;
                else
                    customDurationSeconds = timePicker.getCurrentHour() * 60 * 60 + timePicker.getCurrentMinute() * 60;

                btnSet.setOnClickListener(new DurationSetListener(BinauralDetailActivity.this));

                timePicker.setIs24HourView(true);
                timePicker.setOnTimeChangedListener(new TimeChangedListener(BinauralDetailActivity.this));


                AlertDialog.Builder customDurationDialogBuilder = new AlertDialog.Builder(BinauralDetailActivity.this);
                customDurationDialogBuilder.setView(customDurationLayout);
                customDurationDialog = customDurationDialogBuilder.create();
                customDurationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                customDurationDialog.show();
            } else {
                // A fixed choice is saved at once and the count starts over: elapsedSeconds goes
                // to 0 and the reminder is armed again.
                PreferenceHelper.putInt(BinauralDetailActivity.this, "currentDuration", index);
                elapsedSeconds = 0;
                reminderPlayed = false;
                // A non-zero position shows the countdown views and restarts the chain. Position 0
                // hides them and removes any pending tick; the handler is created first when
                // missing, so removeCallbacks has one to act on.
                if (PreferenceHelper.getInt(BinauralDetailActivity.this, "currentDuration", 0) != 0) {
                    timerButton.setVisibility(View.GONE);
                    durationLayout.setVisibility(View.VISIBLE);
                    gongButton.setVisibility(View.VISIBLE);
                    startCountdown();
                } else {
                    timerButton.setVisibility(View.VISIBLE);
                    durationLayout.setVisibility(View.GONE);
                    gongButton.setVisibility(View.GONE);
                    if (handler == null)
                        handler = new Handler();
                    handler.removeCallbacks(countdownTask);
                }
            }
        };

        RecyclerView recyclerView = v.findViewById(R.id.recDuration);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(durationAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(BinauralDetailActivity.this);
        builder.setView(v);
        durationDialog = builder.create();
        durationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        durationDialog.show();
    }

    /**
     * The mixer dialog lists session sounds with a remove control and a volume control per row. It
     * also has bars for the device music volume and for the background track.
     */
    public final void showSoundMixerDialog() {
        @SuppressLint("InflateParams") View soundMixerLayout = getLayoutInflater().inflate(R.layout.dialog_custom_view_sound, null);

        RelativeLayout linAddSound = soundMixerLayout.findViewById(R.id.relAddSound);
        AppCompatImageView imgSoundVolume = soundMixerLayout.findViewById(R.id.imgSoundVolume);
        AppCompatImageView imgSound1Remove = soundMixerLayout.findViewById(R.id.imgSound1Remove);
        CircleImageView imgSoundMain = soundMixerLayout.findViewById(R.id.imgSoundMain);

        RecyclerView recycler = soundMixerLayout.findViewById(R.id.recSounds);
        soundListAdapter = new SoundAdapter(BinauralDetailActivity.this, session.sounds);

        // The position is shared by session.sounds and the three parallel lists. Each of them is
        // removed at the same index so they stay aligned. The player is stopped and released before
        // it is dropped from the list.
        soundListAdapter.removeListener = position -> {
            try {
                session.sounds.remove(position);
                soundListAdapter.notifyDataSetChanged();

                if (session.sounds.size() < 3)
                    linAddSound.setVisibility(View.VISIBLE);
                else
                    linAddSound.setVisibility(View.GONE);

                players.get(position).stop();
                players.get(position).release();
                players.remove(position);
                soundIndexes.remove(position);
                soundVolumes.remove(position);
                detailSoundAdapter.notifyDataSetChanged();
                if (session.sounds.size() == 3)
                    addSoundButton.setVisibility(View.GONE);
                else
                    addSoundButton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                // ignored
            }
        };

        // Row volume arrives as 0..100 and is stored as a gain: 40 becomes 0.4 in the player, in
        // soundVolumes and in the session sound. The next playSound and the saved JSON therefore
        // use the same value.
        soundListAdapter.volumeListener = (position, newVolume) -> {
            players.get(position).setVolume(newVolume / 100f, newVolume / 100f);
            soundVolumes.set(position, newVolume / 100f);
            session.sounds.get(position).volume = newVolume / 100f;
            detailSoundAdapter.notifyDataSetChanged();
        };

        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(soundListAdapter);

        SeekBar seekBarVolume = soundMixerLayout.findViewById(R.id.seekVolume);
        SeekBar seekSoundMain = soundMixerLayout.findViewById(R.id.seekSoundMain);
        TextView txtMusicName = soundMixerLayout.findViewById(R.id.txtMusicName);

        // This bar drives the device's music stream volume directly, with no system UI. It starts
        // from the stream's current volume.
        seekBarVolume.setMax((int) maxVolume);
        seekBarVolume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, i, 0);

                if (i <= 0)
                    imgSoundVolume.setImageResource(R.drawable.ic_volume_off);
                else
                    imgSoundVolume.setImageResource(R.drawable.ic_volume_up);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The background bar runs 0..100 from session.musicVolume, so a gain of 0.35 shows as 35.
        // Moving it sets the background track and the gong to the same gain, and stores it in
        // musicVolume and the session.
        seekSoundMain.setMax(100);
        seekSoundMain.setProgress((int) (session.musicVolume * 100));
        seekSoundMain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (!session.backgroundMusic.equalsIgnoreCase(""))
                    musicPlayer.setVolume(i / 100f, i / 100f);
                gongPlayer.setVolume(i / 100f, i / 100f);
                musicVolume = i / 100f;
                session.musicVolume = i / 100f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // The add row appears only below three sounds, matching the cap on the main add button.
        if (session.sounds.size() < 3)
            linAddSound.setVisibility(View.VISIBLE);
        else
            linAddSound.setVisibility(View.GONE);

        // Opening the add list closes the mixer. After a pick, the add dialog opens a fresh mixer.
        linAddSound.setOnClickListener(v -> {
            showAddSoundDialog();
            soundMixerDialog.dismiss();
        });
        imgSoundMain.setImageResource(AdsUtil.getResourceId(this, "drawable", session.id));


        // With no background track, the main bar is hidden and the name and picture are shown.
        // Otherwise the remove button is shown and the name hidden.
        if (session.backgroundMusic.equalsIgnoreCase("")) {
            seekSoundMain.setVisibility(View.GONE);
            imgSoundMain.setVisibility(View.VISIBLE);
            txtMusicName.setVisibility(View.VISIBLE);
            imgSound1Remove.setVisibility(View.GONE);
        } else {
            imgSound1Remove.setVisibility(View.VISIBLE);
            txtMusicName.setVisibility(View.GONE);
        }


        // Removing the track clears its name and calls restartBackgroundMusic. That releases the
        // player and, with an empty name, makes no new one.
        imgSound1Remove.setOnClickListener(v -> {
            session.backgroundMusic = "";
            seekSoundMain.setVisibility(View.GONE);
            txtMusicName.setVisibility(View.VISIBLE);
            imgSound1Remove.setVisibility(View.GONE);
            restartBackgroundMusic();
        });


        // Tapping the session picture opens the track chooser and closes the mixer.
        imgSoundMain.setOnClickListener(v -> {
            showBackgroundDialog();
            soundMixerDialog.dismiss();
        });


        AlertDialog.Builder soundMixerDialogBuilder = new AlertDialog.Builder(BinauralDetailActivity.this);
        soundMixerDialogBuilder.setView(soundMixerLayout);
        soundMixerDialog = soundMixerDialogBuilder.create();
        soundMixerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        soundMixerDialog.show();
    }


    public DurationAdapter reminderAdapter;

    /**
     * Shows the countdown area, sets the bell icon from the saved reminder position (0 meaning
     * none) and hides the timer icon.
     */
    public final void startCountdown() {
        durationLayout.setVisibility(View.VISIBLE);
        gongButton.setVisibility(View.VISIBLE);

        if (PreferenceHelper.getInt(BinauralDetailActivity.this, "currentReminder", 0) != 0)
            gongButton.setImageResource(R.drawable.ic_notifications_on);
        else
            gongButton.setImageResource(R.drawable.ic_notifications_none);


        timerButton.setVisibility(View.GONE);

        // The handler is created on first use, on the calling thread's looper. Every caller in
        // this class runs on the main thread.
        if (handler == null)
            handler = new Handler();

        // Removing before posting keeps a single tick chain. Without it, each call would add
        // another chain and the count would advance faster than once a second.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);

    }

    /**
     * One tick of the countdown. It returns without reposting when either list is empty or no
     * duration is saved, which ends the chain.
     */
    public final Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (AdsConstants.durations.size() == 0 || AdsConstants.reminders.size() == 0 || PreferenceHelper.getInt(BinauralDetailActivity.this, "currentDuration", 0) == 0)
                return;

            // The limit is the saved custom seconds for position 1, and the entry's seconds
            // otherwise; remaining time is the limit minus elapsedSeconds. For 3725 seconds left:
            // 3725 / 60 = 62 minutes with 5 seconds over, giving 1 hour and 2 minutes, shown as
            // 01:02:05. Under an hour only MM:SS is shown.
            int timeLimit = PreferenceHelper.getInt(BinauralDetailActivity.this, "currentDuration", 0) == 1 ? PreferenceHelper.getInt(BinauralDetailActivity.this,
                    "currentDurationSeconds", 0) : AdsConstants.durations.get(PreferenceHelper.getInt(BinauralDetailActivity.this, "currentDuration", 0)).seconds;
            timeLimit = timeLimit - elapsedSeconds;
            int tempMinutes = timeLimit / 60;
            int tempSeconds = timeLimit % 60;
            int tempHours = tempMinutes / 60;
            tempMinutes = tempMinutes % 60;
            if (tempHours == 0)
                timeText.setText(String.format(Locale.ENGLISH, "%02d", tempMinutes) + ":" + String.format(Locale.ENGLISH, "%02d", tempSeconds));
            else
                timeText.setText(String.format(Locale.ENGLISH, "%02d", tempHours) + ":" + String.format(Locale.ENGLISH, "%02d", tempMinutes) + ":" + String.format(Locale.ENGLISH, "%02d", tempSeconds));

            // The display is written before the increment, so the first tick shows the full
            // length. While paused, the same value is redrawn each second.
            if (isPlaying)
                elapsedSeconds++;
            int duration = PreferenceHelper.getInt(BinauralDetailActivity.this, "currentDuration", 0) == 1 ? PreferenceHelper.getInt(BinauralDetailActivity.this,
                    "currentDurationSeconds", 0) : AdsConstants.durations.get(PreferenceHelper.getInt(BinauralDetailActivity.this, "currentDuration", 0)).seconds;

            // The gong plays once, when the remaining time falls to the reminder's seconds or
            // less. With a 600 second limit and a 60 second reminder, it sounds when
            // elapsedSeconds reaches 540.
            if (!reminderPlayed && PreferenceHelper.getInt(BinauralDetailActivity.this, "currentReminder", 0) != 0 && duration - elapsedSeconds <= AdsConstants.reminders.get(PreferenceHelper.getInt(BinauralDetailActivity.this, "currentReminder", 0)).seconds) {
                // Looping is turned off so the gong plays a single time.
                gongPlayer.setLooping(false);
                gongPlayer.start();
                reminderPlayed = true;
            }
            // When the duration is reached, playback pauses, the counter resets to 0 and the
            // reminder is armed again. The chain is not reposted here, so a later play starts a
            // fresh countdown through playSound.
            if (elapsedSeconds >= duration) {
                pauseSound(null);
                elapsedSeconds = 0;
                reminderPlayed = false;
            } else
                handler.postDelayed(this, 1000);
        }
    };

    /**
     * Teardown stops playback, clears notifications, unregisters the action receiver, cancels
     * both the countdown and the hide callbacks, and releases the tone and the players.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopSound(null);
        // The teardown steps share one try, so an exception at any step skips the ones after it.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            unregisterReceiver(actionReceiver);
            if (handler != null && countdownTask != null)
                handler.removeCallbacks(countdownTask);

            if (hideHandler != null && hideControlsTask != null)
                hideHandler.removeCallbacks(hideControlsTask);

            toneGenerator.audioTrack.release();
            gongPlayer.release();
            for (MediaPlayer player : players)
                player.release();
            if (musicPlayer != null)
                musicPlayer.release();
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Starts false, so a background tap before the first auto-hide only shows the controls.
     * HideControlsTask sets it to true.
     */
    public boolean fadeControlsOnBack = false;
    public Handler hideHandler;
    public final HideControlsTask hideControlsTask = new HideControlsTask(this);


    /**
     * Holds the activity only weakly, so the callback posted for 20 seconds does not keep a
     * finished activity strongly reachable. If the activity has been collected, the task does
     * nothing.
     */
    private static class HideControlsTask implements Runnable {

        private final WeakReference<BinauralDetailActivity> weakReference;

        HideControlsTask(BinauralDetailActivity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            BinauralDetailActivity activity = weakReference.get();
            if (activity != null) {
                // Hiding the controls sets fadeControlsOnBack, so the next background tap animates
                // them back in.
                activity.controlsLayout.setVisibility(View.GONE);
                activity.fadeControlsOnBack = true;
            }
        }
    }

    ;

    private class FadeInListener extends AnimatorListenerAdapter {
    }


    /**
     * Every control calls this, so the controls hide 20 seconds after the last interaction. The
     * pending task is removed from the old handler before a new handler is made, because
     * removeCallbacks only reaches callbacks posted to that same handler.
     */
    public final void scheduleHideControls() {
        // Cancel previous hide callbacks
        if (hideHandler != null && hideControlsTask != null) {
            hideHandler.removeCallbacks(hideControlsTask);
        }

        hideHandler = new Handler();
        hideHandler.postDelayed(hideControlsTask, 20000);  // Hide after 20 seconds
    }


    @Override
    public final void onBackPressed() {
        // Writes the session, with all changes made on this screen, back under the key it was read
        // from, then finishes. The notification's stop action finishes the screen without this
        // write.
        Gson jsonConverter = new Gson();
        String json = jsonConverter.toJson(session);
        PreferenceHelper.putString(BinauralDetailActivity.this, currentCategory, json);
        finish();
    }


    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
    }
}
