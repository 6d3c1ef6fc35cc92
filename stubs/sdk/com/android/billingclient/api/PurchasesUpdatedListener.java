/*
 * Stand-in for Google Play Billing's PurchasesUpdatedListener (the billing library is not served
 * here): gets the outcome of each billing flow; the purchases are null unless it ended OK.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
