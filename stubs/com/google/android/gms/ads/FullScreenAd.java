package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AdMob SDK (not served): a blank full-screen ad. A load delivers it on the main looper;
 * show() reports it shown, then dismissed on a later turn of the looper.
 */
public abstract class FullScreenAd {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    public FullScreenContentCallback fullScreenContentCallback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) return;
        callback.onAdShowedFullScreenContent();
        // Dismisses itself on a later looper turn, whereas a real ad waits for the user to close
        // it.
        MAIN.post(callback::onAdDismissedFullScreenContent);
    }
}
