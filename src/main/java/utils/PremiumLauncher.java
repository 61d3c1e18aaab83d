/*
 * Logs which screen asked, then passes the current activity to the app-wide instance's remove-ads
 * offer; source is used only in the log line.
 */
package utils;

import android.app.Activity;
import android.util.Log;

import premium.AppInstance;

/**
 * Opens the premium offer; the source tells which screen asked for it.
 */
public final class PremiumLauncher {

    public static void launch(Activity activity, String source) {
        Log.d("PremiumLauncher", "Premium offer from " + source);
        AppInstance.Companion.getInstance().showRemoveAdsOffer(activity);
    }
}
