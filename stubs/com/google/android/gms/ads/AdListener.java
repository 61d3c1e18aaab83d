package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served): banner events.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
