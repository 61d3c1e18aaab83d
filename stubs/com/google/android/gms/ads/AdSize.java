package com.google.android.gms.ads;

/**
 * Stand-in for the AdMob SDK (not served): a banner size.
 */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    /**
     * These are public fields here, whereas the real AdSize exposes getWidth() and getHeight().
     */
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
