/*
 * Starts app-wide services when the process starts, before any screen: the analytics instance and
 * the app-open ad manager. It also holds two process-wide flags that other code sets and reads.
 */
package com.pelrebex.meditation.music;

import android.app.Application;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrebex.meditation.music.utility.AppOpenManager;

public class MyApplication extends Application {
    public static FirebaseAnalytics analytics;
    /** Set when the settings screen should make MainActivity restart the app. */
    public static boolean restartRequested;
    /** Set when a purchase has been acknowledged. */
    public static boolean purchaseAcknowledged;
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Static and set only here, so it is null only before the application's onCreate has run.
        analytics = FirebaseAnalytics.getInstance(this);
        appOpenManager = new AppOpenManager(this);
    }
}
