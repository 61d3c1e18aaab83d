/*
 * Runs when the rate flow on the main screen ends and finishes the screen only if the ads
 * controller's canProceed allows it.
 */
package listeners;

import com.pelrebex.meditation.music.activity.MainActivity;

import premium.AppInstance;
import premium.RateController;

/**
 * After the rate dialog closes, leaves the main screen as checkRateAndAds does when no dialog is due:
 * only when the ads controller lets it.
 */
public final class RateCallback implements RateController.OnRateFlowCompleteListener {
    public final MainActivity activity;
    public final AppInstance appInstance;

    public RateCallback(MainActivity activity, AppInstance appInstance) {
        this.activity = activity;
        this.appInstance = appInstance;
    }

    @Override
    public void onRateFlowComplete() {
        // When canProceed is false the main screen stays open.
        if (appInstance.adsController.canProceed(activity)) {
            activity.finish();
        }
    }
}
