/*
 * Runs the app's home screen, a grid of sound categories plus buttons for binaural beats, settings
 * and ad removal. Tapping a tile stores that tile's category key and its shown title in
 * currentCategory and currentName, then openDetailScreen reads both to start the detail screen, so
 * the fields must be set before it runs. The last six tiles first need premium status and then a
 * downloaded asset bundle, which areAssetsReady checks and, if absent, starts downloading in the
 * background. On creation LoadDataTask hides the grid behind a spinner, writes default category
 * and binaural presets into preferences once per first-run flag, and refills the shared sound,
 * timer and gong lists in Constants on every run. checkRateAndAds decides whether the rate dialog
 * or the ad check from BaseActivity runs.
 */
package com.pelrebex.meditation.music.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.gson.Gson;
import com.pelrebex.meditation.music.BinauralActivity;
import com.pelrebex.meditation.music.DetailActivityNew;
import com.pelrebex.meditation.music.R;
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import config.ConfigReader;
import config.RemoteConfig;
import config.RemoteSettings;
import listeners.RateCallback;
import model.BinauralCategory;
import model.Category;
import model.DurationOption;
import model.SoundItem;
import premium.AppInstance;
import premium.PremiumStatus;
import premium.RateController;
import utils.AdsUtil;
import utils.Constants;
import utils.DownloadTask;
import utils.PreferenceHelper;
import utils.PremiumLauncher;
import utils.ViewEffects;

/**
 * Extends BaseActivity and overrides its checkRateAndAds so that the rate dialog can take the
 * place of the inherited ad step.
 */
public class MainActivity extends BaseActivity {

    public static final int DEFAULT_STATE = 0;
    /**
     * Title views beside the tiles; a tile's click handler passes its title's current text, which
     * is the localized label on screen, as currentName. The numbering skips 9, and the same gap
     * runs through the images, the Constants keys and the seeded presets.
     */
    public TextView cat1Title, cat2Title, cat3Title, cat4Title, cat5Title, cat6Title,
            cat7Title, cat8Title, cat10Title, cat11Title, cat12Title, cat13Title, cat14Title, cat15Title, cat16Title, cat17Title, cat18Title;

    /**
     * Each category image is the tap target for its category; the last three fields are the header
     * buttons for binaural beats, settings and the remove-ads offer.
     */
    public AppCompatImageView cat1Image, cat2Image, cat3Image, cat4Image, cat5Image, cat6Image,
            cat7Image, cat8Image, cat10Image, cat11Image, cat12Image, cat13Image, cat14Image,
            cat15Image, cat16Image, cat17Image, cat18Image, binauralButton, settingsButton, adsButton;

    /**
     * Lock badges on the six premium tiles; updatePremiumViews shows them only while the user is
     * not premium.
     */
    public ImageView cat13PremiumIcon, cat14PremiumIcon, cat15PremiumIcon, cat16PremiumIcon,
            cat17PremiumIcon, cat18PremiumIcon;
    public ScrollView scrollView;
    public ProgressBar progressBar;

    /**
     * Shared between the click handlers and openDetailScreen: a handler writes the Constants key
     * and the shown title, then openDetailScreen copies both into the intent extras.
     */
    public String currentCategory = "", currentName = "";

    public TextView percentText;
    public RelativeLayout updatingLayout;
    /**
     * File names that areAssetsReady counts in the download folder; names are appended on each
     * call, and the check only uses contains, so repeated entries do not change the result.
     */
    public final ArrayList<String> assetNames = new ArrayList<>();
    /**
     * While true, areAssetsReady returns false at once, without checking files or starting a
     * download.
     */
    public boolean isLoading = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme and language are applied before setContentView so the layout inflated next uses
        // them; applying them after inflation would leave the current views styled and labelled
        // the old way.
        AdsUtil.applyTheme(MainActivity.this);
        AdsUtil.applyLanguage(MainActivity.this);

        // Every findViewById below depends on this layout being set first; before it, they would
        // return null.
        setContentView(R.layout.activity_main);

        updatingLayout = findViewById(R.id.relUpdating);
        percentText = findViewById(R.id.txtPercent);
        settingsButton = findViewById(R.id.imgSettings);
        adsButton = findViewById(R.id.imgAds);
        scrollView = findViewById(R.id.scrollView);
        progressBar = findViewById(R.id.progress_circular);

        cat1Image = findViewById(R.id.imgCat1);
        cat2Image = findViewById(R.id.imgCat2);
        cat3Image = findViewById(R.id.imgCat3);
        cat4Image = findViewById(R.id.imgCat4);
        cat5Image = findViewById(R.id.imgCat5);
        cat6Image = findViewById(R.id.imgCat6);
        cat7Image = findViewById(R.id.imgCat7);
        cat8Image = findViewById(R.id.imgCat8);
        cat10Image = findViewById(R.id.imgCat10);
        cat11Image = findViewById(R.id.imgCat11);
        cat12Image = findViewById(R.id.imgCat12);
        cat13Image = findViewById(R.id.imgCat13);
        cat14Image = findViewById(R.id.imgCat14);
        cat15Image = findViewById(R.id.imgCat15);
        cat16Image = findViewById(R.id.imgCat16);
        cat17Image = findViewById(R.id.imgCat17);
        cat18Image = findViewById(R.id.imgCat18);
        binauralButton = findViewById(R.id.imgBinaural);

        cat1Title = findViewById(R.id.txtCat1);
        cat2Title = findViewById(R.id.txtCat2);
        cat3Title = findViewById(R.id.txtCat3);
        cat4Title = findViewById(R.id.txtCat4);
        cat5Title = findViewById(R.id.txtCat5);
        cat6Title = findViewById(R.id.txtCat6);
        cat7Title = findViewById(R.id.txtCat7);
        cat8Title = findViewById(R.id.txtCat8);
        cat10Title = findViewById(R.id.txtCat10);
        cat11Title = findViewById(R.id.txtCat11);
        cat12Title = findViewById(R.id.txtCat12);
        cat13Title = findViewById(R.id.txtCat13);
        cat14Title = findViewById(R.id.txtCat14);
        cat15Title = findViewById(R.id.txtCat15);
        cat16Title = findViewById(R.id.txtCat16);
        cat17Title = findViewById(R.id.txtCat17);
        cat18Title = findViewById(R.id.txtCat18);
        TextView binTitle = findViewById(R.id.txtCatBinuaral);

        cat13PremiumIcon = findViewById(R.id.imgCat13PIcon);
        cat14PremiumIcon = findViewById(R.id.imgCat14PIcon);
        cat15PremiumIcon = findViewById(R.id.imgCat15PIcon);
        cat16PremiumIcon = findViewById(R.id.imgCat16PIcon);
        cat17PremiumIcon = findViewById(R.id.imgCat17PIcon);
        cat18PremiumIcon = findViewById(R.id.imgCat18PIcon);

        // Free tiles open straight away: set the category key, take the title shown on screen as
        // the display name, then start the detail screen. The same three steps repeat for each
        // free tile through cat12.
        cat1Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT1;
            currentName = cat1Title.getText().toString();
            openDetailScreen();
        });
        // Adds press feedback to the tile; the click listener set above is left as it is.
        ViewEffects.applyPressEffect(cat1Image);

        cat2Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT2;
            currentName = cat2Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat2Image);

        cat3Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT3;
            currentName = cat3Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat3Image);

        cat4Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT4;
            currentName = cat4Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat4Image);

        cat5Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT5;
            currentName = cat5Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat5Image);

        cat6Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT6;
            currentName = cat6Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat6Image);

        cat7Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT7;
            currentName = cat7Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat7Image);

        cat8Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT8;
            currentName = cat8Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat8Image);

        cat10Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT10;
            currentName = cat10Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat10Image);

        cat11Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT11;
            currentName = cat11Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat11Image);

        cat12Image.setOnClickListener(v -> {
            currentCategory = Constants.CAT12;
            currentName = cat12Title.getText().toString();
            openDetailScreen();
        });
        ViewEffects.applyPressEffect(cat12Image);

        // Premium tiles have two gates. A non-premium user is sent to the purchase screen with the
        // placement tag and nothing else happens. A premium user only gets the detail screen if
        // areAssetsReady returns true; otherwise a download starts in the background and the tap
        // does nothing, so the user has to tap again once the files are in place.
        cat13Image.setOnClickListener(v -> {
            if (!PremiumStatus.isPremium()) {
                PremiumLauncher.launch(this, "main_screen_premium_category");
                return;
            }

            if (areAssetsReady()) {
                currentCategory = Constants.CAT13;
                currentName = cat13Title.getText().toString();
                openDetailScreen();
            }
        });
        ViewEffects.applyPressEffect(cat13Image);

        cat14Image.setOnClickListener(v -> {
            if (!PremiumStatus.isPremium()) {
                PremiumLauncher.launch(this, "main_screen_premium_category");
                return;
            }

            if (areAssetsReady()) {
                currentCategory = Constants.CAT14;
                currentName = cat14Title.getText().toString();
                openDetailScreen();
            }
        });
        ViewEffects.applyPressEffect(cat14Image);

        cat15Image.setOnClickListener(v -> {
            if (!PremiumStatus.isPremium()) {
                PremiumLauncher.launch(this, "main_screen_premium_category");
                return;
            }

            if (areAssetsReady()) {
                currentCategory = Constants.CAT15;
                currentName = cat15Title.getText().toString();
                openDetailScreen();
            }
        });
        ViewEffects.applyPressEffect(cat15Image);

        cat16Image.setOnClickListener(v -> {
            if (!PremiumStatus.isPremium()) {
                PremiumLauncher.launch(this, "main_screen_premium_category");
                return;
            }

            if (areAssetsReady()) {
                currentCategory = Constants.CAT16;
                currentName = cat16Title.getText().toString();
                openDetailScreen();
            }
        });
        ViewEffects.applyPressEffect(cat16Image);

        cat17Image.setOnClickListener(v -> {
            if (!PremiumStatus.isPremium()) {
                PremiumLauncher.launch(this, "main_screen_premium_category");
                return;
            }

            if (areAssetsReady()) {
                currentCategory = Constants.CAT17;
                currentName = cat17Title.getText().toString();
                openDetailScreen();
            }
        });
        ViewEffects.applyPressEffect(cat17Image);

        cat18Image.setOnClickListener(v -> {
            if (!PremiumStatus.isPremium()) {
                PremiumLauncher.launch(this, "main_screen_premium_category");
                return;
            }

            if (areAssetsReady()) {
                currentCategory = Constants.CAT18;
                currentName = cat18Title.getText().toString();
                openDetailScreen();
            }
        });
        ViewEffects.applyPressEffect(cat18Image);

        // The binaural screen opens with no premium or asset check.
        binauralButton.setOnClickListener(view -> startActivity(new Intent(MainActivity.this, BinauralActivity.class)));
        ViewEffects.applyPressEffect(binauralButton);

        // Settings is started for a result with request code 199, the code that onActivityResult
        // matches to restart the app.
        settingsButton.setOnClickListener(view -> startActivityForResult(new Intent(MainActivity.this, SettingActivity.class), 199));
        ViewEffects.applyPressEffect(settingsButton);

        // Opens the remove-ads offer through the shared app instance; this button is hidden for
        // premium users by updatePremiumViews.
        adsButton.setOnClickListener(v -> AppInstance.Companion.getInstance().showRemoveAdsOffer(this));

        // Badges and the ads button are set here from the premium status at creation time, and
        // again in onResume.
        updatePremiumViews();

        // Starts the seeding task; the grid stays hidden until its onPostExecute runs on the main
        // thread.
        new LoadDataTask().execute();

        // Notification permission is requested on Android 13+; otherwise continue right away
        boolean permissionReady = false;
        // A result of 0 means granted. On Android 13 and later without the permission, a request
        // is made with code 12 and the reminder below is not scheduled here. It is only scheduled
        // when the permission was already granted or the device is older.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            // Request code 12 identifies this notification permission request when the system
            // reports the user's answer.
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 12);
        } else {
            permissionReady = true;
        }
        // The reminder is updated here only when the permission needs no prompt; while a prompt is
        // pending, this creation pass skips it.
        if (permissionReady) {
            AdsUtil.updateNotification(MainActivity.this);
        }
    }

    /**
     * Returns true only when the folder obb/category_assets under the app's internal files
     * directory exists and contains all six premium track files. In every other case it queues a
     * DownloadTask for the bundle on a new single-thread executor and returns false right away,
     * without waiting, so the caller must not assume the files arrive during this call. Calling
     * shutdown right after execute lets the queued download finish and then ends the thread,
     * instead of leaving an idle thread behind.
     */
    public final boolean areAssetsReady() {
        if (isLoading) return false;

        assetNames.add("deep_sleep_p.mp3");
        assetNames.add("dreamer_p.mp3");
        assetNames.add("endless_sea_p.mp3");
        assetNames.add("nature_reflection_p.mp3");
        assetNames.add("rainy_reflection_p.mp3");
        assetNames.add("sleep_p.mp3");

        AppInstance instance = AppInstance.Companion.getInstance();
        RemoteSettings remoteSettings = instance.configuration;
        // The storage base URL comes from remote settings, with a built-in default when the key is
        // not set. "/assets/" is then appended, so the bundle URL is base + "/assets/" +
        // "category_assets.zip".
        String storageBaseUrl = ConfigReader.DefaultImpls.getString(remoteSettings, "storage_base_url",
                "https://media-storage.example");
        storageBaseUrl += "/assets/";

        ArrayList<SoundItem> items = Constants.MUSIC_ITEMS;
        String fileName = "category_assets.zip";
        String zipUrl = storageBaseUrl + fileName;

        // Once the bundle has been unpacked here, its presence and contents are what decide
        // readiness on later taps.
        File targetFolder = new File(getFilesDir(), "obb/category_assets");
        // A missing folder means nothing has been downloaded yet, so the download starts and the
        // tap is refused.
        if (!targetFolder.exists()) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new DownloadTask(MainActivity.this, zipUrl));
            executor.shutdown();
            return false;
        }

        // listFiles returns null if the path is not a directory or cannot be read; both cases, and
        // an empty folder, are treated as "not downloaded".
        File[] existingFiles = targetFolder.listFiles();
        if (existingFiles == null || existingFiles.length == 0) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new DownloadTask(MainActivity.this, zipUrl));
            executor.shutdown();
            return false;
        }
        // Only files whose names are in assetNames are counted; any other files in the folder are
        // ignored.
        int fileCount = 0;
        for (int i = 0; i < existingFiles.length; i++) {
            File file = existingFiles[i];
            if (assetNames.contains(file.getName())) fileCount += 1;
        }
        // File names in one directory are unique, so a count of 6 means each of the six expected
        // tracks is present. For example, a folder holding only dreamer_p.mp3, sleep_p.mp3 and
        // deep_sleep_p.mp3 gives 3, which triggers a new download and returns false.
        if (fileCount < 6) {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new DownloadTask(MainActivity.this, zipUrl));
            executor.shutdown();
            return false;
        }

        return true;
    }

    /**
     * GONE removes the ads button and every lock badge from the layout for premium users; VISIBLE
     * shows them again for everyone else.
     */
    public final void updatePremiumViews() {
        adsButton.setVisibility(PremiumStatus.isPremium() ? View.GONE : View.VISIBLE);
        cat13PremiumIcon.setVisibility(PremiumStatus.isPremium() ? View.GONE : View.VISIBLE);
        cat14PremiumIcon.setVisibility(PremiumStatus.isPremium() ? View.GONE : View.VISIBLE);
        cat15PremiumIcon.setVisibility(PremiumStatus.isPremium() ? View.GONE : View.VISIBLE);
        cat16PremiumIcon.setVisibility(PremiumStatus.isPremium() ? View.GONE : View.VISIBLE);
        cat17PremiumIcon.setVisibility(PremiumStatus.isPremium() ? View.GONE : View.VISIBLE);
        cat18PremiumIcon.setVisibility(PremiumStatus.isPremium() ? View.GONE : View.VISIBLE);
    }


    /**
     * Inner, non-static task, so it can reach the activity's views, resources and preferences.
     * onPreExecute and onPostExecute run on the main thread and swap the grid and the spinner;
     * doInBackground runs on a worker thread and only writes preferences and the static lists in
     * Constants.
     */
    public final class LoadDataTask extends AsyncTask<Void, Void, String> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            // The grid is hidden while presets are written so that a tile cannot be tapped before
            // its category JSON exists in preferences.
            scrollView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public final String doInBackground(Void... params) {

            // First-run seeding of the eleven free categories. The flag defaults to true and is
            // cleared only after every write, so if the process dies partway through, all of them
            // are written again on the next launch. Each stored JSON holds its title text as
            // resolved from the resources at seeding time.
            if (PreferenceHelper.getBoolean(MainActivity.this, "isFirstLoad", true)) {

                //Default set of free categories
                Category category1 = new Category();
                category1.title = getResources().getString(R.string.text_morning);
                category1.id = "morning_relaxation";
                category1.key = "morning_relaxation";
                category1.volume = 1.0f;

                // Adds one SoundItem to this category's sounds list before it is serialized;
                // categories with no add here are stored with whatever sounds list Category starts
                // with.
                SoundItem soundItem1 = new SoundItem(0.2f, "a_birds", "ic_bird_1_fill", "ic_bird_1_nofil");
                category1.sounds.add(soundItem1);
                // Gson turns the Category's fields into JSON, including the title, id, key, volume
                // and sounds list.
                Gson gson = new Gson();
                String jsonData = gson.toJson(category1);
                // Stored under Constants.CAT1, the same key the first tile passes as currentCat,
                // so the detail screen can look up this JSON by that key.
                PreferenceHelper.putString(MainActivity.this, Constants.CAT1, jsonData);

                Category category2 = new Category();
                category2.title = getResources().getString(R.string.text_heaven);
                category2.id = "heaven_water";
                category2.key = "heaven_water";
                category2.volume = 0.6f;

                SoundItem soundItem2 = new SoundItem(0.2f, "n_waterdrop", "ic_drop_fill", "ic_drop_nofill");
                category2.sounds.add(soundItem2);
                gson = new Gson();
                jsonData = gson.toJson(category2);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT2, jsonData);

                Category category3 = new Category();
                category3.title = getResources().getString(R.string.text_om);
                category3.id = "om_chantting";
                category3.key = "om_chantting";
                category3.volume = 0.6f;

                gson = new Gson();
                jsonData = gson.toJson(category3);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT3, jsonData);

                Category category4 = new Category();
                category4.title = getResources().getString(R.string.text_peaceful);
                category4.id = "peacefull";
                category4.key = "peaceful";
                category4.volume = 0.6f;

                gson = new Gson();
                jsonData = gson.toJson(category4);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT4, jsonData);

                Category category5 = new Category();
                category5.title = getResources().getString(R.string.text_perfect_rain);
                category5.id = "perfect_rain";
                category5.key = "perfect_rain";
                category5.volume = 1.0f;

                SoundItem soundItem5 = new SoundItem(0.4f, "m_flute2", "ic_flute_fill2", "ic_flute_nofill2");
                category5.sounds.add(soundItem5);
                gson = new Gson();
                jsonData = gson.toJson(category5);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT5, jsonData);

                Category category6 = new Category();
                category6.title = getResources().getString(R.string.text_temple);
                category6.id = "temple";
                category6.key = "temple";
                category6.volume = 1.0f;

                gson = new Gson();
                jsonData = gson.toJson(category6);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT6, jsonData);

                Category category7 = new Category();
                category7.title = getResources().getString(R.string.text_motivational);
                category7.id = "motivational";
                category7.key = "motivational";
                category7.volume = 1.0f;

                gson = new Gson();
                jsonData = gson.toJson(category7);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT7, jsonData);

                Category category8 = new Category();
                category8.title = getResources().getString(R.string.text_soft_water);
                category8.id = "soft_water";
                category8.key = "soft_water";
                category8.volume = 1.0f;

                SoundItem soundItem8 = new SoundItem(0.4f, "m_guitar3", "ic_guitar_3_fill", "ic_guitar_3_nofill");
                category8.sounds.add(soundItem8);
                gson = new Gson();
                jsonData = gson.toJson(category8);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT8, jsonData);

                Category category10 = new Category();
                category10.title = getResources().getString(R.string.text_peace_happy);
                category10.id = "peace_and_happy";
                category10.key = "peace_and_happy";
                category10.volume = 1.0f;

                gson = new Gson();
                jsonData = gson.toJson(category10);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT10, jsonData);

                Category category11 = new Category();
                category11.title = getResources().getString(R.string.text_soft_guitar);
                category11.id = "soft_guitar";
                category11.key = "soft_guitar";
                category11.volume = 1.0f;

                gson = new Gson();
                jsonData = gson.toJson(category11);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT11, jsonData);

                Category category12 = new Category();
                category12.title = getResources().getString(R.string.text_birds_singing);
                category12.id = "birds_singing";
                category12.key = "birds_singing";
                category12.volume = 0.7f;

                SoundItem soundItem12 = new SoundItem(0.7f, "m_guitar", "ic_guitar_1_fill", "ic_guitar_1_nofill");
                category12.sounds.add(soundItem12);
                gson = new Gson();
                jsonData = gson.toJson(category12);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT12, jsonData);

                // Cleared only after all eleven free presets are stored, so later launches skip
                // this block and keep any changes saved under those keys.
                PreferenceHelper.putBoolean(MainActivity.this, "isFirstLoad", false);
            }

            // Premium presets use their own flag, so they are seeded on their own schedule, apart
            // from the free ones. Each is marked premium, and its id matches one of the track file
            // names in assetNames without the .mp3 extension.
            if (PreferenceHelper.getBoolean(MainActivity.this, "isFirstLoadPremium", true)) {

                Category category13 = new Category();
                category13.title = getResources().getString(R.string.text_dreamer);
                category13.id = "dreamer_p";
                category13.key = "dreamer_p";
                category13.premium = true;
                category13.volume = 1.0f;

                Gson gson = new Gson();
                String jsonData = gson.toJson(category13);
                // Uses key Constants.CAT13, which the premium tile passes once both its premium
                // and asset checks pass.
                PreferenceHelper.putString(MainActivity.this, Constants.CAT13, jsonData);

                Category category14 = new Category();
                category14.title = getResources().getString(R.string.text_deep_sleep);
                category14.id = "deep_sleep_p";
                category14.key = "deep_sleep_p";
                category14.premium = true;
                category14.volume = 1.0f;

                SoundItem soundItem14 = new SoundItem(0.2f, "n_waterdrop", "ic_drop_fill", "ic_drop_nofill");
                category14.sounds.add(soundItem14);
                gson = new Gson();
                jsonData = gson.toJson(category14);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT14, jsonData);

                Category category15 = new Category();
                category15.title = getResources().getString(R.string.text_endless_sea);
                category15.id = "endless_sea_p";
                category15.key = "endless_sea_p";
                category15.premium = true;
                category15.volume = 1.0f;

                SoundItem soundItem15 = new SoundItem(0.25f, "n_waves", "ic_wave_fill", "ic_wave_nofill");
                category15.sounds.add(soundItem15);
                gson = new Gson();
                jsonData = gson.toJson(category15);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT15, jsonData);

                Category category16 = new Category();
                category16.title = getResources().getString(R.string.text_sleep);
                category16.id = "sleep_p";
                category16.key = "sleep_p";
                category16.premium = true;
                category16.volume = 1.0f;

                gson = new Gson();
                jsonData = gson.toJson(category16);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT16, jsonData);

                Category category17 = new Category();
                category17.title = getResources().getString(R.string.text_rainy_reflection);
                category17.id = "rainy_reflection_p";
                category17.key = "rainy_reflection_p";
                category17.premium = true;
                category17.volume = 1.0f;

                SoundItem soundItem17 = new SoundItem(0.4f, "n_rain", "ic_rain_fill", "ic_rain_nofill");
                category17.sounds.add(soundItem17);
                gson = new Gson();
                jsonData = gson.toJson(category17);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT17, jsonData);

                Category category18 = new Category();
                category18.title = getResources().getString(R.string.text_nature_reflection);
                category18.id = "nature_reflection_p";
                category18.key = "nature_reflection_p";
                category18.premium = true;
                category18.volume = 1.0f;

                SoundItem soundItem18 = new SoundItem(0.2f, "n_waterdrop", "ic_drop_fill", "ic_drop_nofill");
                category18.sounds.add(soundItem18);
                gson = new Gson();
                jsonData = gson.toJson(category18);
                PreferenceHelper.putString(MainActivity.this, Constants.CAT18, jsonData);

                // Cleared only after all six premium presets are written, so an interrupted run
                // writes them all again.
                PreferenceHelper.putBoolean(MainActivity.this, "isFirstLoadPremium", false);
            }

            // First-run seeding of eleven binaural presets under the BIN_ keys. Each one stores a
            // carrier and a beat frequency together with volume 1.0, balance 0.5, an empty
            // description and premium false.
            if (PreferenceHelper.getBoolean(MainActivity.this, "isFirstLoadBin", true)) {

                //Default set of Binaural
                BinauralCategory category1 = new BinauralCategory();
                category1.title = getResources().getString(R.string.text_focus);
                category1.id = "bin_focus_back";
                category1.description = "";
                category1.volume = 1.0f;
                category1.carrierFrequency = 263f;
                category1.beatFrequency = 14f;
                category1.balance = 0.5f;
                category1.premium = false;

                // The same Gson write pattern as above: serialize the preset's fields and store
                // the JSON under its Constants key.
                Gson gson = new Gson();
                String jsonData = gson.toJson(category1);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_FOCUS, jsonData);


                BinauralCategory category2 = new BinauralCategory();
                category2.title = getResources().getString(R.string.text_creativity);
                category2.id = "bin_creativity_back";
                category2.description = "";
                category2.volume = 1.0f;
                category2.carrierFrequency = 180f;
                category2.beatFrequency = 10.6f;
                category2.balance = 0.5f;
                category2.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category2);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_CREATIVITY, jsonData);


                BinauralCategory category3 = new BinauralCategory();
                category3.title = getResources().getString(R.string.text_relaxation);
                category3.id = "bin_relaxe_back";
                category3.description = "";
                category3.volume = 1.0f;
                category3.carrierFrequency = 136.1f;
                category3.beatFrequency = 6f;
                category3.balance = 0.5f;
                category3.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category3);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_RELAXATION, jsonData);


                BinauralCategory category4 = new BinauralCategory();
                category4.title = getResources().getString(R.string.text_sleep);
                category4.id = "bin_sleep_back";
                category4.description = "";
                category4.volume = 1.0f;
                category4.carrierFrequency = 141.27f;
                category4.beatFrequency = 3.4f;
                category4.balance = 0.5f;
                category4.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category4);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_SLEEP, jsonData);


                BinauralCategory category5 = new BinauralCategory();
                category5.title = getResources().getString(R.string.text_chanting);
                category5.id = "bin_chanting_back";
                category5.description = "";
                category5.volume = 1.0f;
                category5.carrierFrequency = 432f;
                category5.beatFrequency = 4.5f;
                category5.balance = 0.5f;
                category5.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category5);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_CHANTING, jsonData);

                BinauralCategory category6 = new BinauralCategory();
                category6.title = getResources().getString(R.string.text_intuition);
                category6.id = "bin_intuition_back";
                category6.description = "";
                category6.volume = 1.0f;
                category6.carrierFrequency = 211.44f;
                category6.beatFrequency = 5.5f;
                category6.balance = 0.5f;
                category6.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category6);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_INTUITION, jsonData);


                BinauralCategory category7 = new BinauralCategory();
                category7.title = getResources().getString(R.string.text_astral);
                category7.id = "bin_astral_back";
                category7.description = "";
                category7.volume = 1.0f;
                category7.carrierFrequency = 140f;
                category7.beatFrequency = 6.3f;
                category7.balance = 0.5f;
                category7.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category7);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_ASTRAL, jsonData);


                BinauralCategory category8 = new BinauralCategory();
                category8.title = getResources().getString(R.string.text_healing);
                category8.id = "bin_healing_back";
                category8.description = "";
                category8.volume = 1.0f;
                category8.carrierFrequency = 150f;
                category8.beatFrequency = 8f;
                category8.balance = 0.5f;
                category8.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category8);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_HEALING, jsonData);


                BinauralCategory category9 = new BinauralCategory();
                category9.title = getResources().getString(R.string.text_alpha);
                category9.id = "bin_alpha_back";
                category9.description = "";
                category9.volume = 1.0f;
                category9.carrierFrequency = 306.9f;
                category9.beatFrequency = 9.3f;
                category9.balance = 0.5f;
                category9.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category9);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_ALPHA, jsonData);

                BinauralCategory category10 = new BinauralCategory();
                category10.title = getResources().getString(R.string.text_intelligence);
                category10.id = "bin_intelligence_back";
                category10.description = "";
                category10.volume = 1.0f;
                category10.carrierFrequency = 492f;
                category10.beatFrequency = 13f;
                category10.balance = 0.5f;
                category10.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category10);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_INTELLIGENCE, jsonData);


                BinauralCategory category11 = new BinauralCategory();
                category11.title = getResources().getString(R.string.text_euphoria);
                category11.id = "bin_euphoria_back";
                category11.description = "";
                category11.volume = 1.0f;
                category11.carrierFrequency = 210.42f;
                category11.beatFrequency = 20f;
                category11.balance = 0.5f;
                category11.premium = false;

                gson = new Gson();
                jsonData = gson.toJson(category11);
                PreferenceHelper.putString(MainActivity.this, Constants.BIN_EUPHORIA, jsonData);

                // Stores the count under "binCatCount" together with the presets, before the flag
                // is cleared.
                PreferenceHelper.putInt(MainActivity.this, "binCatCount", 12);

                // Once this flag is cleared, later launches keep the stored binaural presets and
                // any changes saved to them.
                PreferenceHelper.putBoolean(MainActivity.this, "isFirstLoadBin", false);
            }

            // Unlike the presets, these shared lists are rebuilt on every run. Each is cleared
            // first, so opening this screen again does not append a second copy, and labels built
            // from resources follow the language in effect now.
            Constants.BIRD_ITEMS.clear();
            Constants.BIRD_ITEMS.add(new SoundItem(0.4f, "a_birds", "ic_bird_1_fill", "ic_bird_1_nofil"));
            Constants.BIRD_ITEMS.add(new SoundItem(0.4f, "a_birds2", "ic_bird_2_fill", "ic_bird_2_nofill"));

            // MUSIC_ITEMS gets eleven entries here, each created with the same first value 0.4.
            Constants.MUSIC_ITEMS.clear();
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_accordion", "ic_accordion_fill", "ic_accordion_nofil"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_bass", "ic_bass_fill", "ic_bass_nofill"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_flute", "ic_flute_fill", "ic_flute_nofill"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_flute2", "ic_flute_fill2", "ic_flute_nofill2"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_guitar", "ic_guitar_1_fill", "ic_guitar_1_nofill"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_guitar2", "ic_guitar_2_fill", "ic_guitar_2_nofill"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_guitar3", "ic_guitar_3_fill", "ic_guitar_3_nofill"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_piano", "ic_piano_fill", "ic_piano_nofill"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_piano2", "ic_piano_fill2", "ic_piano_nofill2"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_piano3", "ic_piano_fill3", "ic_piano_nofill3"));
            Constants.MUSIC_ITEMS.add(new SoundItem(0.4f, "m_tabla", "ic_tabla_fill", "ic_tabla_nofill"));

            // Six nature sounds, built in the same way as the bird and music lists.
            Constants.NATURE_ITEMS.clear();
            Constants.NATURE_ITEMS.add(new SoundItem(0.4f, "n_fire", "ic_fire_fill", "ic_fire_nofill"));
            Constants.NATURE_ITEMS.add(new SoundItem(0.4f, "n_rain", "ic_rain_fill", "ic_rain_nofill"));
            Constants.NATURE_ITEMS.add(new SoundItem(0.4f, "n_thunderstorm", "ic_thunderstorm_fill", "ic_thunderstorm_nofil"));
            Constants.NATURE_ITEMS.add(new SoundItem(0.4f, "n_waterdrop", "ic_drop_fill", "ic_drop_nofill"));
            Constants.NATURE_ITEMS.add(new SoundItem(0.4f, "n_waves", "ic_wave_fill", "ic_wave_nofill"));
            Constants.NATURE_ITEMS.add(new SoundItem(0.4f, "n_wind", "ic_wind_fill", "ic_wind_nofill"));

            // The second argument of DurationOption is in seconds: 5 minutes gives 300, 1 hour
            // 3600, 8 hours 28800. The first two options both hold 0 and are told apart by their
            // labels and list positions, not by their value.
            Constants.TIMER_OPTIONS.clear();
            Constants.TIMER_OPTIONS.add(new DurationOption(getResources().getString(R.string.text_no_timer), 0));
            Constants.TIMER_OPTIONS.add(new DurationOption(getResources().getString(R.string.text_custom_duration), 0));
            // Each label is the number followed by the localized unit, for example "5 " plus the
            // minute string.
            Constants.TIMER_OPTIONS.add(new DurationOption("5 " + getResources().getString(R.string.text_minute), 300));
            Constants.TIMER_OPTIONS.add(new DurationOption("10 " + getResources().getString(R.string.text_minute), 600));
            Constants.TIMER_OPTIONS.add(new DurationOption("15 " + getResources().getString(R.string.text_minute), 900));
            Constants.TIMER_OPTIONS.add(new DurationOption("20 " + getResources().getString(R.string.text_minute), 1200));
            Constants.TIMER_OPTIONS.add(new DurationOption("30 " + getResources().getString(R.string.text_minute), 1800));
            Constants.TIMER_OPTIONS.add(new DurationOption("45 " + getResources().getString(R.string.text_minute), 2700));
            Constants.TIMER_OPTIONS.add(new DurationOption("1 " + getResources().getString(R.string.text_hours), 3600));
            Constants.TIMER_OPTIONS.add(new DurationOption("2 " + getResources().getString(R.string.text_hours), 7200));
            Constants.TIMER_OPTIONS.add(new DurationOption("4 " + getResources().getString(R.string.text_hours), 14400));
            Constants.TIMER_OPTIONS.add(new DurationOption("8 " + getResources().getString(R.string.text_hours), 28800));

            // Gong intervals also use seconds: 15 and 30 for the second options, then 60 for 1
            // minute up to 600 for 10 minutes, with 0 as the no-gong entry.
            Constants.GONG_OPTIONS.clear();
            Constants.GONG_OPTIONS.add(new DurationOption(getResources().getString(R.string.text_no_gong), 0));
            Constants.GONG_OPTIONS.add(new DurationOption("15 " + getResources().getString(R.string.text_second), 15));
            Constants.GONG_OPTIONS.add(new DurationOption("30 " + getResources().getString(R.string.text_second), 30));
            Constants.GONG_OPTIONS.add(new DurationOption("1 " + getResources().getString(R.string.text_minute), 60));
            Constants.GONG_OPTIONS.add(new DurationOption("2 " + getResources().getString(R.string.text_minute), 120));
            Constants.GONG_OPTIONS.add(new DurationOption("3 " + getResources().getString(R.string.text_minute), 180));
            Constants.GONG_OPTIONS.add(new DurationOption("5 " + getResources().getString(R.string.text_minute), 300));
            Constants.GONG_OPTIONS.add(new DurationOption("10 " + getResources().getString(R.string.text_minute), 600));

            // The returned string is not read; onPostExecute only restores the views.
            return "Executed";
        }

        @Override
        public final void onPostExecute(String result) {
            // Shows the grid and hides the spinner once all presets and shared lists are in place.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the shared category fields, so a click handler must set them first. The extras
     * "currentCat" and "currentName" carry the preference key and the shown title to the detail
     * screen.
     */
    public final void openDetailScreen() {
        Intent intent = new Intent(MainActivity.this, DetailActivityNew.class);
        intent.putExtra("currentCat", currentCategory);
        intent.putExtra("currentName", currentName);
        startActivity(intent);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings screen uses code 199, and a cancelled or failed result leaves this
        // screen as it is.
        if (requestCode == 199 && resultCode == RESULT_OK) {
            // Starts the app again from its splash activity and finishes this one, so this home
            // screen leaves the back stack instead of staying under the new one.
            startActivity(new Intent(MainActivity.this, PHSplashActivity.class));
            finish();
        }
    }

    /**
     * Runs each time the screen comes back to the front, so a purchase made in another screen
     * updates the badges and the ads button on return.
     */
    @Override
    public final void onResume() {
        super.onResume();
        updatePremiumViews();
    }

    /**
     * Decides whether this pass shows the rate dialog or hands over to the inherited ad check; at
     * most one of the two runs per call.
     */
    @Override
    public final void checkRateAndAds() {
        AppInstance instance = AppInstance.Companion.getInstance();
        RateController rateController = instance.rateController;
        RemoteSettings rateSettings = rateController.settings;
        boolean canProceedBool = false;
        boolean shouldShowRateDialog;

        // The rate dialog is shown only when enabled and allowed by the configured mode
        if (rateSettings.getBoolean(RemoteSettings.RATE_DIALOG_ENABLED).booleanValue()) {
            // The configured mode decides whether an enabled dialog really appears.
            RateController.RateMode rateMode = rateSettings.get(RemoteSettings.RATE_DIALOG_MODE);
            shouldShowRateDialog = true;
            switch (rateMode) {
                // Shown only when the stored "rate_intent" value equals "positive"; a missing
                // value falls back to "", which gives false.
                case VALIDATE_INTENT: {
                    RemoteConfig preferences = rateController.preferences;
                    shouldShowRateDialog = Objects.equals(
                            ConfigReader.DefaultImpls.getString(preferences, "rate_intent", ""), "positive");
                    break;
                }
                // ALL keeps the true set above, so the dialog is always shown.
                case ALL:
                    break;
                case NONE:
                    shouldShowRateDialog = false;
                    break;
                default:
                    // Any mode other than the three handled above ends in an exception here, not
                    // in a silent default.
                    throw new IllegalStateException();
            }
        } else {
            shouldShowRateDialog = false;
        }

        // When the rate dialog is shown, canProceedBool stays false, so the inherited ad check
        // below is skipped for this call. Otherwise the ads controller alone decides whether that
        // check runs.
        if (shouldShowRateDialog) {
            RateController.showRateDialog(this, new RateCallback(this, instance));
        } else {
            canProceedBool = instance.adsController.canProceed(this);
        }
        // The base class's checkRateAndAds runs only when the ads controller returned true; a
        // false from it, or a shown dialog, ends the method here.
        if (canProceedBool) {
            super.checkRateAndAds();
        }
    }
}
