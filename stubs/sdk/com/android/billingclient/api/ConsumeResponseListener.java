/*
 * Stand-in for Google Play Billing's ConsumeResponseListener (the billing library is not served
 * here): the answer to BillingClient.consumeAsync, with the token it was asked to consume.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
