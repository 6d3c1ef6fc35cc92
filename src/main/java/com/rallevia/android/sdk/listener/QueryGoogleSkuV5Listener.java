/*
 * Callback that receives a list of Play Billing ProductDetails from a query.
 */
package com.rallevia.android.sdk.listener;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public interface QueryGoogleSkuV5Listener {
    void onResult(List<ProductDetails> skuDetails);
}
