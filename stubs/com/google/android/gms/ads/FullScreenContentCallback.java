package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served): events of a full-screen ad.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
