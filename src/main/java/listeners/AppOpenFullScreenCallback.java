/*
 * Keeps AppOpenManager's static isShowingAd flag in step with the app-open ad. When the ad closes,
 * it drops the used ad, starts loading the next one, and forwards a waiting splash screen to
 * MainActivity.
 */
package listeners;

import android.content.Intent;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.pelrebex.meditation.music.SplashActivity;
import com.pelrebex.meditation.music.activity.MainActivity;
import com.pelrebex.meditation.music.utility.AppOpenManager;

/**
 * Tracks the app-open ad on screen; once it is dismissed a new one is loaded and a waiting splash
 * moves on to MainActivity.
 */
public final class AppOpenFullScreenCallback extends FullScreenContentCallback {
    public final AppOpenManager appOpenManager;

    public AppOpenFullScreenCallback(AppOpenManager appOpenManager) {
        this.appOpenManager = appOpenManager;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isShowingAd = true;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // The shown ad is dropped before the next load so the manager never holds an ad that was
        // already shown.
        appOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
        appOpenManager.loadAd();
        SplashActivity splash = AppOpenManager.splashActivity;
        // Both fields are cleared before navigating, so only the first dismissal after start-up
        // moves a splash on; later dismissals skip this block.
        if (AppOpenManager.wasInitialized && splash != null) {
            AppOpenManager.wasInitialized = false;
            AppOpenManager.splashActivity = null;
            splash.startActivity(new Intent(splash, MainActivity.class));
            // Finishing the splash keeps back from returning to it from MainActivity.
            splash.finish();
        }
    }
}
