package premium;

import android.app.Activity;
import android.app.AlertDialog;

import config.RemoteConfig;
import config.RemoteSettings;

/**
 * Stand-in for the premium SDK's app instance (not served): settings, rate and ads controllers,
 * consent and the premium offer. No ads and no purchase: the offer only tells that premium is not
 * sold in this build.
 */
public final class AppInstance {
    public static final Companion Companion = new Companion();
    private static AppInstance instance;

    public final RemoteSettings configuration = new RemoteSettings();
    public final RateController rateController = new RateController(configuration, new RemoteConfig());
    public final AdsController adsController = new AdsController();

    public static final class Companion {
        public AppInstance getInstance() {
            if (instance == null) instance = new AppInstance();
            return instance;
        }
    }

    /** Shows no interstitial: the caller may always go on. */
    public static final class AdsController {
        public boolean canProceed(Activity activity) {
            return true;
        }
    }

    public boolean shouldShowConsent() {
        return configuration.getBoolean(RemoteSettings.CONSENT_REQUIRED);
    }

    public void showConsentDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("This app shows no personalised ads.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showRemoveAdsOffer(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Premium")
                .setMessage("Premium is not sold in this build.")
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
