package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served): why a load failed.
 */
public final class LoadAdError {
    public final int code;
    public final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
