/*
 * Reports purchases to AdjustTracker.
 */
package com.rallevia.android.sdk.tracking;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.rallevia.android.sdk.tracking.AdjustTracker;

public class PurchaseReporter {

  public static String channelId = "";

  public static void reportPurchase(
      String amount, String orderId, String goodsId, String subject, String currency, Purchase purchase) {

    // The Purchase and channelId are sent only when both are present; for example, an empty
    // channelId sends the five-argument call even when a Purchase is given.
    if (!TextUtils.isEmpty(channelId) && purchase != null) {
      AdjustTracker.getInstance().trackPurchase(
          amount, orderId, goodsId, subject, currency, purchase, channelId);
    } else {
      AdjustTracker.getInstance().trackPurchase(
          amount, orderId, goodsId, subject, currency);
    }
  }
}
