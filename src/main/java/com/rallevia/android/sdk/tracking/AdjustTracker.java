/*
 * Turns SDK events into Adjust events. track copies an optional map of string pairs into callback
 * parameters and sends the event, and trackRegistration builds that map from the user's id and
 * name. The purchase overloads build a "purchase" event that carries revenue and an order id. All
 * calls go through the one shared instance, which holds no state of its own.
 */
package com.rallevia.android.sdk.tracking;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the SDK's attribution events (login funnel, registration, purchases) to Adjust.
 */
public class AdjustTracker {
    private static final AdjustTracker instance = new AdjustTracker();

    public static AdjustTracker getInstance() {
        return instance;
    }

    /**
     * A null map sends the event with no callback parameters.
     */
    public void track(String eventToken, Map<String, String> params) {
        AdjustEvent event = new AdjustEvent(eventToken);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                event.addCallbackParameter(entry.getKey(), entry.getValue());
            }
        }
        Adjust.trackEvent(event);
    }

    public void trackRegistration(String uid, String userName) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("userName", userName);
        track("registration", params);
    }

    public void trackPurchase(String amount, String orderId, String goodsId, String subject, String currency) {
        trackPurchase(amount, orderId, goodsId, subject, currency, null, null);
    }

    /**
     * With the store's purchase, its token and signature go along so that the purchase can be
     * verified with the given key.
     */
    public void trackPurchase(String amount, String orderId, String goodsId, String subject, String currency,
                              Purchase purchase, String key) {
        AdjustEvent event = new AdjustEvent("purchase");
        // The amount must parse as a number. For example, "4.99" records 4.99 in the given
        // currency, while a null or non-numeric amount throws before anything is sent.
        event.setRevenue(Double.parseDouble(amount), currency);
        event.setOrderId(orderId);
        event.addCallbackParameter("goodsId", goodsId);
        event.addCallbackParameter("subject", subject);
        // The short overload passes null here, so its events carry no token, signature or key.
        if (purchase != null) {
            event.addCallbackParameter("purchaseToken", purchase.getPurchaseToken());
            event.addCallbackParameter("signature", purchase.getSignature());
            event.addCallbackParameter("key", key);
        }
        Adjust.trackEvent(event);
    }
}
