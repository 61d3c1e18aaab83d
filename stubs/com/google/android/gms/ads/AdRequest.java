package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served): an ad request carries nothing.
 */
public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
