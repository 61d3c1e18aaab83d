package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

/**
 * Stand-in for the AdMob SDK (not served): an interstitial ad.
 */
public final class InterstitialAd extends FullScreenAd {

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Always succeeds, whereas a real load can fail.
        MAIN.post(() -> callback.onAdLoaded(new InterstitialAd()));
    }
}
