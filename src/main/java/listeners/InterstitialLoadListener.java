/*
 * Stores the result of the binaural list screen's interstitial load in the screen's interstitialAd
 * field.
 */
package listeners;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.pelrebex.meditation.music.BinauralActivity;

/**
 * Keeps the loaded interstitial on the binaural list screen, or clears it when the load fails.
 */
public final class InterstitialLoadListener extends InterstitialAdLoadCallback {
    public final BinauralActivity activity;

    public InterstitialLoadListener(BinauralActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.interstitialAd = ad;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // A failed load also drops any ad stored earlier, so the field holds an ad only when the
        // latest load succeeded.
        activity.interstitialAd = null;
    }
}
