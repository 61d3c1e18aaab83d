/*
 * Sets MyApplication.purchaseAcknowledged when the billing library reports a successful
 * acknowledgement.
 */
package com.pelrebex.meditation.music;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

/**
 * Marks the purchase as done (MyApplication.purchaseAcknowledged) once the store confirms the
 * acknowledgement.
 */
public final class PurchaseAckListener implements AcknowledgePurchaseResponseListener {

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Any other response code leaves the flag as it was; nothing here retries the
        // acknowledgement.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            MyApplication.purchaseAcknowledged = true;
        }
    }
}
