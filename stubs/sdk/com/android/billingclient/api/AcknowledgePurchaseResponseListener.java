/*
 * Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the billing library is
 * not served here): the answer to BillingClient.acknowledgePurchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
