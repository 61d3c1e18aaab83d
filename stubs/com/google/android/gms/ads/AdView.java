package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the AdMob SDK (not served): a banner view; a load delivers a blank banner on the main looper.
 */
public final class AdView extends View {
    public AdSize adSize;
    public String adUnitId;
    public AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always reports loaded and never fails, whereas the real view fetches an ad.
     */
    public void loadAd(AdRequest request) {
        FullScreenAd.MAIN.post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
