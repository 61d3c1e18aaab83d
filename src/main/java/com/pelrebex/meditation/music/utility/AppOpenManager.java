package com.pelrebex.meditation.music.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelrebex.meditation.music.MyApplication;
import com.pelrebex.meditation.music.SplashActivity;

import java.util.Date;

import listeners.AppOpenFullScreenCallback;
import utils.AdsConstants;
import utils.AdsUtil;

/**
 * Shows a cached app-open ad each time ON_START reaches onStart, and tracks the activity it should
 * appear over.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "AppOpenManager";
    public final MyApplication application;
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public static boolean isShowingAd;
    public Activity currentActivity;
    public static boolean wasInitialized;
    public long loadTime = 0L;
    public static SplashActivity splashActivity;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public final void loadAd() {
        // A cached ad under the age limit already exists, so no second request is sent.
        if (isAdAvailable()) {
            return;
        }
        this.loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        AppOpenManager.this.appOpenAd = appOpenAd;
                        // This timestamp is what isAdAvailable measures the ad's age against.
                        AppOpenManager.this.loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {}
                };
        AdRequest request = new AdRequest.Builder().build();
        boolean areAdsEnabled = AdsConstants.adsEnabled;
        AppOpenAd.load(
                this.application, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, this.loadCallback);
    }

    // A loaded ad is only used for four hours
    public final boolean isAdAvailable() {
        // 14400000 ms = 4 × 60 × 60 × 1000. loadTime matters only once an ad has been stored.
        return appOpenAd != null && (new Date()).getTime() - this.loadTime < 14400000L;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        if (!AdsUtil.isPremiumUser(application)) {
            // Showing needs no ad flagged as showing and a fresh cached ad. Otherwise a new load
            // starts so a later start can show one.
            if (!isShowingAd && isAdAvailable()) {
                Log.d(LOG_TAG, "Will show ad.");
                AppOpenFullScreenCallback fullScreenContentCallback =
                        new AppOpenFullScreenCallback(this);
                this.appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                // currentActivity is null after an activity is destroyed, until another one starts
                // or resumes.
                this.appOpenAd.show(currentActivity);

            } else {
                Log.d(LOG_TAG, "Can not show ad.");
                loadAd();
            }
        }
        Log.d(LOG_TAG, "onStart");
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        // Started and resumed both update the target, so it follows whichever activity came to the
        // front last.
        currentActivity = activity;
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // This clears the reference on any destroy, even when a different activity is current.
        currentActivity = null;
    }
}
