/*
 * Serves as both the billing client's connection listener and the product-details listener. Once
 * setup succeeds, it queries the three in-app products and receives the answer in
 * onSkuDetailsResponse. That method adds the details to the settings screen's skuDetailsList and
 * fills each product's price text.
 */
package listeners;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelrebex.meditation.music.SettingActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Once the billing client is connected, loads the details of the three products the purchase rows
 * match, keeps them in skuDetailsList and shows their prices.
 */
public final class BillingSetupCallback implements BillingClientStateListener, SkuDetailsResponseListener {
    public final SettingActivity activity;

    public BillingSetupCallback(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        // On any other setup result nothing is queried, so the price texts keep their layout text.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // The three products are one-time purchases: each is acknowledged once, never consumed.
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList("removeads", "yealymembership", "lifetimemembership"))
                    .setType(BillingClient.SkuType.INAPP).build();
            activity.billingClient.querySkuDetailsAsync(params, this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
        // An error or a null list leaves both skuDetailsList and the price texts untouched.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetails == null) return;
        // Appended, not replaced: every successful response adds its entries to the list the
        // purchase rows search.
        activity.skuDetailsList.addAll(skuDetails);
        for (SkuDetails details : skuDetails) {
            // Ids are matched without regard to case; "removeads" fills the monthly price text,
            // and a product missing from the response leaves its text as it was.
            if (details.getSku().equalsIgnoreCase("removeads")) {
                activity.monthlyPriceText.setText(details.getPrice());
            } else if (details.getSku().equalsIgnoreCase("yealymembership")) {
                activity.yearlyPriceText.setText(details.getPrice());
            } else if (details.getSku().equalsIgnoreCase("lifetimemembership")) {
                activity.lifetimePriceText.setText(details.getPrice());
            }
        }
    }
}
