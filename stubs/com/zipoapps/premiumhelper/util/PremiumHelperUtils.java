package com.zipoapps.premiumhelper.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import config.RemoteSettings;
import premium.AppInstance;

/**
 * Stand-in for the premium SDK's util helpers (not served): open a url, contact support by email.
 */
public final class PremiumHelperUtils {

    public static void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void contactSupport(Activity activity) {
        String email = AppInstance.Companion.getInstance().configuration.get(RemoteSettings.SUPPORT_EMAIL);
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)), "Support"));
    }
}
