/*
 * Stand-in for Google Play Billing's SkuDetailsResponseListener (the billing library is not served
 * here): the answer to BillingClient.querySkuDetailsAsync; the list is null on an error.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
