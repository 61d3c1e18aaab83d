/*
 * Robolectric tests for the main screen. They cover the first-run load of default categories and
 * lists behind a spinner, premium lock icons, tile navigation, the download of a premium asset zip
 * from a local HTTP server, the rating prompt on back as driven by config.* system properties, and
 * the daily reminder alarm. AsyncTask work is captured in a list instead of running, so
 * runBackgroundTasks decides when loading completes. reset() restores premium state, clears the
 * config properties and stops any server, so the tests stay independent.
 */
package com.pelrebex.meditation.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;
import com.pelrebex.meditation.music.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;

import model.Category;
import premium.PremiumStatus;
import utils.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** The zip's entries: the main screen checks category_assets/, the player reads the others. */
    private static final String[] ASSETS = {"category_assets/deep_sleep_p.mp3", "category_assets/dreamer_p.mp3",
            "category_assets/endless_sea_p.mp3", "category_assets/nature_reflection_p.mp3",
            "category_assets/rainy_reflection_p.mp3", "category_assets/sleep_p.mp3", "tArI123asInE/CL2VFWqzio.nzl",
            "tArI123asInE/BAEHwcPS6u.blt", "tArI123asInE/o2EO90BrvL.olp", "tArI123asInE/PUX4RwV2sE.btl",
            "tArI123asInE/5WVLAakYwy.tlb", "tArI123asInE/MQ0ocUYO0p.lnz"};
    /**
     * Queued AsyncTask work, run in order only when a test calls runBackgroundTasks.
     */
    private final List<Runnable> backgroundTasks = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Set only by serve() and stopped after each test.
     */
    private HttpServer server;

    @Before
    public void holdBackgroundTasks() {
        // Each AsyncTask's background work is added to the list instead of executing.
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
    }

    @After
    public void reset() {
        PremiumStatus.setPremium(false);
        // The system properties that serve() and the rating test set are cleared so they do not
        // leak between tests.
        for (String key : new String[]{"rate_dialog_mode", "rate_intent", "storage_base_url"}) System.clearProperty("config." + key);
        if (server != null) server.stop(0);
    }

    private MainActivity startLoaded() {
        // setup() alone leaves the load queued; running the tasks finishes it.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        runBackgroundTasks();
        shadowOf(activity).clearNextStartedActivities(); // the permission request
        return activity;
    }

    private void runBackgroundTasks() {
        while (!backgroundTasks.isEmpty()) backgroundTasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunStoresDefaultsBehindSpinnerAndShowsPremiumLocks() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Until the tasks run, the content stays hidden behind the spinner and nothing is stored.
        assertEquals(View.GONE, activity.scrollView.getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertFalse(prefs.contains("cat1"));

        // After loading, 17 of cat1 to cat18 are stored and 6 of those are premium; 12 binaural
        // presets are counted, and the lists hold 2, 11, 6, 12 and 8 items.
        runBackgroundTasks();
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        int stored = 0, premium = 0;
        for (int i = 1; i <= 18; i++) {
            String json = prefs.getString("cat" + i, null);
            if (json != null && ++stored > 0 && new Gson().fromJson(json, Category.class).premium) premium++;
        }
        assertEquals(17, stored);
        assertEquals(6, premium);
        assertTrue(prefs.contains("binCat11"));
        assertEquals(12, prefs.getInt("binCatCount", 0));
        assertEquals(Arrays.asList(2, 11, 6, 12, 8), Arrays.asList(Constants.BIRD_ITEMS.size(), Constants.MUSIC_ITEMS.size(),
                Constants.NATURE_ITEMS.size(), Constants.TIMER_OPTIONS.size(), Constants.GONG_OPTIONS.size()));
        assertEquals(View.VISIBLE, activity.adsButton.getVisibility());
        assertEquals(View.VISIBLE, activity.cat13PremiumIcon.getVisibility());

        // pause().resume() makes the screen read premium status again, which hides the ads button
        // and the lock icons.
        PremiumStatus.setPremium(true);
        controller.pause().resume();
        assertEquals(View.GONE, activity.adsButton.getVisibility());
        assertEquals(View.GONE, activity.cat18PremiumIcon.getVisibility());
    }

    @Test
    public void eachFirstLoadFlagKeepsItsSetFromBeingWrittenAgain() {
        startLoaded();
        // cat1 and binCat1 keep their "kept" values through a second load, while the "old" cat13
        // is replaced by a category naming dreamer_p.
        prefs.edit().putString("cat1", "kept").putString("binCat1", "kept").putString("cat13", "old")
                .putBoolean("isFirstLoadPremium", true).commit();
        startLoaded();
        assertEquals("kept", prefs.getString("cat1", null));
        assertEquals("kept", prefs.getString("binCat1", null));
        assertTrue(prefs.getString("cat13", null).contains("dreamer_p"));
        // The second load leaves the music list at 11 rather than adding to it.
        assertEquals(11, Constants.MUSIC_ITEMS.size());
    }

    @Test
    public void tilesOpenPlayerBinauralOrPremiumOffer() {
        MainActivity activity = startLoaded();
        // A free tile opens DetailActivityNew with its key and the tile's title as extras.
        activity.cat5Image.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals("cat5", detail.getStringExtra("currentCat"));
        assertEquals(activity.cat5Title.getText().toString(), detail.getStringExtra("currentName"));

        activity.binauralButton.performClick();
        assertEquals(BinauralActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Without premium, a premium tile starts nothing and shows an offer dialog, as the ads
        // button does.
        activity.cat14Image.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.reset();
        activity.adsButton.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private AtomicInteger serve(int status, byte[] body) throws IOException {
        // Serves a fixed status and body at the zip path on a free loopback port; each request is
        // counted after its response is closed.
        AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/assets/category_assets.zip", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        });
        server.start();
        // The config base URL points at this server, and premium is switched on so a premium tile
        // downloads instead of showing the offer.
        System.setProperty("config.storage_base_url", "http://127.0.0.1:" + server.getAddress().getPort());
        PremiumStatus.setPremium(true);
        return requests;
    }

    private void awaitDownload(MainActivity activity, AtomicInteger requests, int count) throws InterruptedException {
        // Polls for up to 400 × 25 ms = 10 s, idling the main looper, until enough requests have
        // been served and loading has ended.
        for (int i = 0; i < 400 && (requests.get() < count || activity.isLoading); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isLoading);
        assertEquals(View.GONE, activity.updatingLayout.getVisibility());
    }

    @Test
    public void premiumTileDownloadsAssetsThenPlaysItsMainSound() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Every ASSETS entry gets 4000 zero bytes, so an extracted file's length shows it was
        // written whole.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : ASSETS) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[4000]);
            }
        }
        AtomicInteger requests = serve(200, zip.toByteArray());
        MainActivity activity = startLoaded();
        // The first tap only starts the download and opens nothing; it ends with the progress at
        // 100%.
        activity.cat14Image.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        awaitDownload(activity, requests, 1);
        assertEquals("100%", activity.percentText.getText().toString());

        // The second tap opens the player without another request; the main sound is read from the
        // extracted copy under files/obb.
        activity.cat14Image.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(1, requests.get());
        File played = new File(activity.getFilesDir(), "obb/tArI123asInE/CL2VFWqzio.nzl");
        assertEquals(4000, played.length());
        // The host's part: the media sources the player opens.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.fromFile(played)), DetailActivityNewTest.INFO);
        // Registers the player's other sources, the water drop and the gong.
        for (String raw : new String[]{"n_waterdrop", "reminder_gong"}) DetailActivityNewTest.media(raw);
        DetailActivityNew player = Robolectric.buildActivity(DetailActivityNew.class, intent).setup().get();
        assertTrue(player.mainPlayer.isPlaying());
    }

    @Test
    public void failedDownloadLeavesTileTappable() throws Exception {
        AtomicInteger requests = serve(404, new byte[0]);
        MainActivity activity = startLoaded();
        // After a 404 the tile stays tappable: the second tap sends a second request and still
        // opens nothing.
        activity.cat13Image.performClick();
        awaitDownload(activity, requests, 1);
        activity.cat13Image.performClick();
        awaitDownload(activity, requests, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private MainActivity back() {
        MainActivity activity = startLoaded();
        // Dialogs are reset so the latest alert dialog can only come from this back press.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        return activity;
    }

    @Test
    public void backAsksRateAsSettingsSayElseExits() {
        assertTrue(back().isFinishing()); // VALIDATE_INTENT without a positive intent
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // With a positive rate_intent, back shows the dialog, and dismissing it finishes the
        // screen.
        System.setProperty("config.rate_intent", "positive");
        MainActivity asked = back();
        assertFalse(asked.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asked.isFinishing());
        // Mode NONE exits even with a positive intent; mode ALL shows the dialog without one.
        System.setProperty("config.rate_dialog_mode", "NONE");
        assertTrue(back().isFinishing());
        System.clearProperty("config.rate_intent");
        System.setProperty("config.rate_dialog_mode", "ALL");
        assertFalse(back().isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void reminderWaitsForPermissionThenFiresNotificationOpeningApp() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        MainActivity asking = startLoaded();
        // The first start asks for POST_NOTIFICATIONS with request code 12 and schedules no alarm.
        assertEquals(12, shadowOf(asking).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Once the permission is granted, the next start schedules a repeating alarm every
        // INTERVAL_DAY at 08:00 local time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        startLoaded();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8 * 60, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));

        // Feeding the alarm's intent to ReminderReceiver posts a notification whose tap opens
        // SplashActivity.
        new ReminderReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals(SplashActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
