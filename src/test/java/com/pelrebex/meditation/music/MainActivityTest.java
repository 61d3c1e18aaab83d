package com.pelrebex.meditation.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.gson.Gson;
import com.pelrebex.meditation.music.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import model.Category;
import premium.PremiumStatus;
import utils.Constants;
import utils.ReminderReceiver;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] CATS = {"cat1", "cat2", "cat3", "cat4", "cat5", "cat6", "cat7", "cat8", "cat10",
            "cat11", "cat12", "cat13", "cat14", "cat15", "cat16", "cat17", "cat18"};
    private static final String[] ASSETS = {"deep_sleep_p.mp3", "dreamer_p.mp3", "endless_sea_p.mp3",
            "nature_reflection_p.mp3", "rainy_reflection_p.mp3", "sleep_p.mp3"};
    private final List<Runnable> backgroundTasks = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private HttpServer server;

    @Before
    public void holdBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks::add);
    }

    @After
    public void reset() {
        PremiumStatus.setPremium(false);
        System.clearProperty("config.rate_dialog_mode");
        System.clearProperty("config.rate_intent");
        System.clearProperty("config.storage_base_url");
        if (server != null) server.stop(0);
    }

    private MainActivity startLoaded() {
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
        assertEquals(View.GONE, activity.scrollView.getVisibility());
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertFalse(prefs.contains("cat1"));

        runBackgroundTasks();
        assertEquals(View.VISIBLE, activity.scrollView.getVisibility());
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        int premium = 0;
        for (String key : CATS) {
            if (new Gson().fromJson(prefs.getString(key, null), Category.class).premium) premium++;
        }
        assertEquals(6, premium);
        for (int i = 1; i <= 11; i++) assertTrue(prefs.contains("binCat" + i));
        assertEquals(12, prefs.getInt("binCatCount", 0));
        assertEquals(2, Constants.BIRD_ITEMS.size());
        assertEquals(11, Constants.MUSIC_ITEMS.size());
        assertEquals(6, Constants.NATURE_ITEMS.size());
        assertEquals(12, Constants.TIMER_OPTIONS.size());
        assertEquals(8, Constants.GONG_OPTIONS.size());
        assertEquals(View.VISIBLE, activity.adsButton.getVisibility());
        assertEquals(View.VISIBLE, activity.cat13PremiumIcon.getVisibility());

        PremiumStatus.setPremium(true);
        controller.pause().resume();
        assertEquals(View.GONE, activity.adsButton.getVisibility());
        assertEquals(View.GONE, activity.cat18PremiumIcon.getVisibility());
    }

    @Test
    public void eachFirstLoadFlagKeepsItsSetFromBeingWrittenAgain() {
        startLoaded();
        prefs.edit().putString("cat1", "kept").putString("binCat1", "kept").putString("cat13", "old")
                .putBoolean("isFirstLoadPremium", true).commit();
        startLoaded();
        assertEquals("kept", prefs.getString("cat1", null));
        assertEquals("kept", prefs.getString("binCat1", null));
        assertTrue(prefs.getString("cat13", null).contains("dreamer_p"));
        assertEquals(11, Constants.MUSIC_ITEMS.size());
    }

    @Test
    public void tilesOpenPlayerBinauralOrPremiumOffer() {
        MainActivity activity = startLoaded();
        activity.cat5Image.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivityNew.class.getName(), detail.getComponent().getClassName());
        assertEquals("cat5", detail.getStringExtra("currentCat"));
        assertEquals(activity.cat5Title.getText().toString(), detail.getStringExtra("currentName"));

        activity.binauralButton.performClick();
        assertEquals(BinauralActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.cat14Image.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        activity.adsButton.performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private AtomicInteger serve(int status, byte[] body) throws Exception {
        AtomicInteger requests = new AtomicInteger();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/assets/category_assets.zip", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            requests.incrementAndGet();
        });
        server.start();
        System.setProperty("config.storage_base_url", "http://127.0.0.1:" + server.getAddress().getPort());
        return requests;
    }

    private void awaitDownload(MainActivity activity, AtomicInteger requests, int count) throws Exception {
        for (int i = 0; i < 400 && (requests.get() < count || activity.isLoading); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.isLoading);
        assertEquals(View.GONE, activity.updatingLayout.getVisibility());
    }

    @Test
    public void premiumTileDownloadsAssetsThenOpensPlayer() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String name : ASSETS) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[4000]);
            }
        }
        AtomicInteger requests = serve(200, zip.toByteArray());
        PremiumStatus.setPremium(true);
        MainActivity activity = startLoaded();
        activity.cat17Image.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        awaitDownload(activity, requests, 1);
        assertEquals("100%", activity.percentText.getText().toString());
        for (String name : ASSETS) {
            assertEquals(4000, new File(activity.getFilesDir(), "obb/category_assets/" + name).length());
        }

        activity.cat17Image.performClick();
        assertEquals("cat17", shadowOf(activity).getNextStartedActivity().getStringExtra("currentCat"));
        assertEquals(1, requests.get());
    }

    @Test
    public void failedDownloadLeavesTileTappable() throws Exception {
        AtomicInteger requests = serve(404, new byte[0]);
        PremiumStatus.setPremium(true);
        MainActivity activity = startLoaded();
        activity.cat13Image.performClick();
        awaitDownload(activity, requests, 1);
        activity.cat13Image.performClick();
        awaitDownload(activity, requests, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backShowsRateDialogInModeAllAndExitsAfterIt() {
        System.setProperty("config.rate_dialog_mode", "ALL");
        MainActivity activity = startLoaded();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksRateOnlyForPositiveIntentAndNeverInModeNone() {
        MainActivity exits = startLoaded();
        exits.onBackPressed();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(exits.isFinishing());

        System.setProperty("config.rate_intent", "positive");
        MainActivity asks = startLoaded();
        asks.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(asks.isFinishing());

        System.setProperty("config.rate_dialog_mode", "NONE");
        MainActivity none = startLoaded();
        none.onBackPressed();
        assertTrue(none.isFinishing());
    }

    @Test
    public void reminderWaitsForPermissionThenFiresNotificationOpeningApp() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        MainActivity asking = startLoaded();
        assertEquals(12, shadowOf(asking).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        startLoaded();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        java.util.Calendar at = java.util.Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(java.util.Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(java.util.Calendar.MINUTE));

        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), fired.getComponent().getClassName());
        new ReminderReceiver().onReceive(context, fired);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent opens = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }
}
