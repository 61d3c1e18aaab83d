package premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import config.RemoteConfig;
import config.RemoteSettings;

/**
 * Stand-in for the premium SDK's rate controller (not served): the rate settings, the stored rate
 * intent, and a plain dialog that offers the store page.
 */
public final class RateController {
    public enum RateMode {NONE, VALIDATE_INTENT, ALL}

    public interface OnRateFlowCompleteListener {
        void onRateFlowComplete();
    }

    public final RemoteSettings settings;
    public final RemoteConfig preferences;

    public RateController(RemoteSettings settings, RemoteConfig preferences) {
        this.settings = settings;
        this.preferences = preferences;
    }

    /** Asks for a rating; "Rate" opens the store page. The listener runs when the dialog closes. */
    public static void showRateDialog(Activity activity, OnRateFlowCompleteListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setPositiveButton("Rate", (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()))))
                .setNegativeButton("Later", null)
                .setOnDismissListener(dialog -> listener.onRateFlowComplete())
                .show();
    }
}
