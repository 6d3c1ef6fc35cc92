/*
 * Callback that receives a list of Play Billing SkuDetails from a query.
 */
package com.rallevia.android.sdk.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface QueryGoogleSkuListener {
    void onResult(List<SkuDetails> skuDetails);
}
