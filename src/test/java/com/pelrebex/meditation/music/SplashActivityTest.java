package com.pelrebex.meditation.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelrebex.meditation.music.activity.MainActivity;
import com.pelrebex.meditation.music.activity.SettingActivity;
import com.pelrebex.meditation.music.utility.AppOpenManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import listeners.AppOpenFullScreenCallback;
import premium.PremiumStatus;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @After
    public void reset() {
        AppOpenManager.isShowingAd = false;
        AppOpenManager.splashActivity = null;
        PremiumStatus.setPremium(false);
    }

    @Test
    public void splashWaitsForShowingAdThenOpensMainOnDismiss() {
        AppOpenManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;
        AppOpenFullScreenCallback adCallback = new AppOpenFullScreenCallback(manager);
        adCallback.onAdShowedFullScreenContent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(AppOpenManager.wasInitialized);
        assertSame(splash, AppOpenManager.splashActivity);

        adCallback.onAdDismissedFullScreenContent();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(AppOpenManager.isShowingAd);
    }

    @Test
    public void appOpenAdLoadsWhenNoneFreshShowsOnNextStartAndSkipsPremium() {
        AppOpenManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;
        Robolectric.buildActivity(SettingActivity.class).setup();
        manager.appOpenAd = null;

        PremiumStatus.setPremium(true);
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.appOpenAd);

        PremiumStatus.setPremium(false);
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        AppOpenAd loaded = manager.appOpenAd;
        assertNotNull(loaded);

        manager.onStart();
        assertTrue(AppOpenManager.isShowingAd);
        assertSame(manager, ((AppOpenFullScreenCallback) loaded.fullScreenContentCallback).appOpenManager);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppOpenManager.isShowingAd);
        AppOpenAd reloaded = manager.appOpenAd;
        assertNotSame(loaded, reloaded);

        // older than 4 hours: a new ad is loaded instead of showing the stale one
        manager.loadTime -= 5 * 3600 * 1000L;
        manager.onStart();
        assertFalse(AppOpenManager.isShowingAd);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(reloaded, manager.appOpenAd);
    }
}
