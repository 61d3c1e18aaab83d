/*
 * Robolectric tests of app start in native graphics mode. The splash's animations run by advancing
 * the main looper's clock, and the intent the splash starts is used to build MainActivity. The
 * application's app-open ad manager is driven through onStart. A shadow replaces the circular
 * reveal with a plain animator, and the static ad flags and premium status are reset after each
 * test because they outlive it.
 */
package com.pelrebex.meditation.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.animation.*;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.pelrebex.meditation.music.activity.*;
import com.pelrebex.meditation.music.activity.SettingActivity;
import com.pelrebex.meditation.music.utility.AppOpenManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;

import java.io.FileOutputStream;
import java.time.Duration;

import listeners.AppOpenFullScreenCallback;
import premium.PremiumStatus;

/** The README's start command runs this class: splash into the main screen, printed and drawn to target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppStartTest.ShadowReveal.class)
public class AppStartTest {
    /**
     * Taken from the running application, so the tests act on the same manager the app uses.
     */
    private final AppOpenManager manager = ((MyApplication) RuntimeEnvironment.getApplication()).appOpenManager;

    /** Native graphics has no render thread to run a circular reveal: a plain animator of the same radii stands in. */
    @Implements(ViewAnimationUtils.class)
    public static class ShadowReveal {
        @Implementation
        protected static Animator createCircularReveal(View view, int x, int y, float startRadius, float endRadius) {
            // A ValueAnimator accepts the duration and listeners the caller sets, so code waiting
            // for the reveal to end still gets its callback.
            return ValueAnimator.ofFloat(startRadius, endRadius);
        }
    }

    @After
    public void reset() {
        // These are static fields; without this reset, one test's ad state would carry into the
        // next.
        AppOpenManager.isShowingAd = false;
        AppOpenManager.splashActivity = null;
        PremiumStatus.setPremium(false);
    }

    private static SplashActivity runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // reveal: 300 ms delay + 1 s, logo scale 1 s, then 300 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    @Test
    public void splashAnimatesThenShowsMainScreen() throws Exception {
        SplashActivity splash = runSplash();
        assertEquals(View.VISIBLE, splash.revealLayout.getVisibility());
        assertTrue(splash.logoView.getAnimation() instanceof ScaleAnimation);
        assertTrue(splash.logoView.getAnimation().hasEnded());
        // isFinishing shows that the splash has already started the next screen and closed itself.
        assertTrue(splash.isFinishing());

        // Reusing the started intent builds MainActivity with the same extras the splash passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // scrollView becomes visible only after work that idling the looper alone does not finish,
        // so the loop alternates real sleeps with idles. 200 passes of 25 ms cap the wait at about
        // 5 s.
        for (int i = 0; i < 200 && main.scrollView.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Activity shown: " + main.getClass().getName() + "\nVisible texts:" + texts);
        // The morning text appearing anywhere on screen shows that the main screen finished
        // loading.
        assertTrue(texts.toString().contains(main.getString(R.string.text_morning)));
        // Drawing the decor view into a bitmap needs native graphics. The PNG path is relative to
        // the working directory, so target/ must exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/main-screen.png");
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // isShown is false if the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).length() > 0) texts.append("\n  ").append(((TextView) view).getText());
        if (!(view instanceof ViewGroup)) return;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void splashWaitsForShowingAdThenOpensMainOnDismiss() {
        // Calling the callback by hand marks an ad as showing before the splash runs.
        AppOpenFullScreenCallback adCallback = new AppOpenFullScreenCallback(manager);
        adCallback.onAdShowedFullScreenContent();
        SplashActivity splash = runSplash();
        // While an ad is showing, the splash starts nothing and registers itself in
        // splashActivity, so the dismiss callback can open the main screen and finish it.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertSame(splash, AppOpenManager.splashActivity);

        adCallback.onAdDismissedFullScreenContent();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void appOpenAdLoadsWhenNoneFreshShowsOnNextStartAndSkipsPremium() {
        Robolectric.buildActivity(SettingActivity.class).setup();
        manager.appOpenAd = null;
        PremiumStatus.setPremium(true);
        // With premium on, onStart loads no ad.
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(manager.appOpenAd);

        PremiumStatus.setPremium(false);
        manager.onStart();
        shadowOf(Looper.getMainLooper()).idle();
        // The first non-premium onStart only loads an ad; the next onStart shows it and raises
        // isShowingAd. Idling lets the ad's callbacks clear the flag and load a replacement, which
        // is why a different object follows.
        AppOpenAd loaded = manager.appOpenAd;
        manager.onStart();
        assertTrue(AppOpenManager.isShowingAd);
        assertSame(manager, ((AppOpenFullScreenCallback) loaded.fullScreenContentCallback).appOpenManager);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppOpenManager.isShowingAd);
        AppOpenAd reloaded = manager.appOpenAd;
        assertNotSame(loaded, reloaded);

        // Subtracts 5 hours (18,000,000 ms) from loadTime, past the 4-hour limit. onStart then
        // shows nothing and loads a new ad once the looper idles.
        manager.loadTime -= 5 * 3600 * 1000L; // older than 4 h: replaced, not shown
        manager.onStart();
        assertFalse(AppOpenManager.isShowingAd);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(reloaded, manager.appOpenAd);
    }
}
