package com.rallevia.android.sdk.localorder.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.QGHttpUtils;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGOrderInfo;
import com.rallevia.android.sdk.holder.ValueHolder;
import com.rallevia.android.sdk.localorder.PayManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The back end's side of a Google Play payment (GoogleBillingV5Activity): makes the order for
 * the game's order, then checks the store's purchase against it. Calls run on a worker thread;
 * answers reach the view on the main thread, unless the view has gone.
 */
public class GooglePayPresenter extends ValueHolder<GooglePayPresenter.PayView> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pay type sent with both the order and the check. setPayType affects only calls made
     * after it.
     */
    private String payType = "SIGNATURE-V3";

    public GooglePayPresenter(PayView view) {
        super(view);
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Asks the back end for an order (its qkOrderNo) for the game's order; extras go along.
     */
    public void startPay(final QGOrderInfo orderInfo, final HashMap<String, Object> extras) {
        final HashMap<String, Object> params = orderParams(orderInfo, payType);
        // Extras are put after the order fields, so an extra with the same key replaces that
        // field.
        params.putAll(extras);
        // Fetched on the calling thread, before the worker starts.
        final Context context = QuickGameSdkImpl.getInstance().getContext();
        new Thread(() -> {
            final JSONObject result = ApiEndpoints.createOrder(RequestBuilder.build(context, params));
            // Answers go back through the main looper. A view that is gone by then gets nothing.
            mainHandler.post(() -> {
                PayView view = getValue();
                if (view == null) {
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                // A failed result, or a successful one with no data object, counts as a failure.
                if (result.optBoolean("result") && data != null) {
                    // optString gives "" for a missing key, so a missing qkOrderNo arrives as an
                    // empty string.
                    view.onCreateOrderSuccess(data.optString("goodsId"), data.optString("qkOrderNo"));
                } else {
                    view.onCreateOrderFailed(QGHttpUtils.getErrorMsg(result));
                }
            });
        }).start();
    }

    /**
     * Has the back end check the purchase against the order it names (its obfuscated profile id,
     * else the order in progress).
     */
    public void verifyPurchase(final Purchase purchase) {
        // The order in progress must be set. Its price and currency go with every check.
        final QGOrderInfo orderInfo = PayManager.getInstance().orderInfo;
        final Context context = QuickGameSdkImpl.getInstance().getContext();
        AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
        // Without account identifiers, the order in progress names the order. With identifiers but
        // no profile id, qkOrderNo is null.
        final String qkOrderNo = identifiers == null ? orderInfo.getQkOrderNo() : identifiers.getObfuscatedProfileId();
        new Thread(() -> {
            // Price and currency come from the order in progress, even when the purchase names
            // another order.
            final JSONObject result = verify(context, qkOrderNo, purchase, payType, orderInfo.getGooglePrice(),
                    orderInfo.getGoogleCurrency());
            mainHandler.post(() -> {
                PayView view = getValue();
                if (view == null) {
                    return;
                }
                if (result.optBoolean("result")) {
                    view.onPurchase(purchase);
                } else {
                    view.onVerifyPurchaseFail(purchase, result);
                }
            });
        }).start();
    }

    /**
     * The order fields the back end keeps with its order.
     */
    public static HashMap<String, Object> orderParams(QGOrderInfo orderInfo, String payType) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("goodsId", orderInfo.getGoodsId());
        params.put("productOrderId", orderInfo.getProductOrderId());
        params.put("orderSubject", orderInfo.getOrderSubject());
        params.put("amount", orderInfo.getAmount());
        params.put("suggestCurrency", orderInfo.getSuggestCurrency());
        params.put("extrasParams", orderInfo.getExtrasParams());
        params.put("skuType", orderInfo.getSkuType());
        params.put("payTypeId", orderInfo.getPayType());
        params.put("payType", payType);
        return params;
    }

    /**
     * Blocking: the back end's answer on whether the purchase pays the order qkOrderNo.
     */
    public static JSONObject verify(Context context, String qkOrderNo, Purchase purchase, String payType,
                                    double price, String currency) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("qkOrderNo", qkOrderNo);
        // Only the first product is sent. A purchase with no products throws here.
        params.put("goodsId", purchase.getProducts().get(0));
        params.put("purchaseToken", purchase.getPurchaseToken());
        // The signature covers the original JSON as received, so both are sent unchanged.
        params.put("purchaseData", purchase.getOriginalJson());
        params.put("dataSignature", purchase.getSignature());
        params.put("payType", payType);
        params.put("price", price);
        params.put("currency", currency);
        // A network call made on the caller's thread, so it must not run on the main thread.
        return ApiEndpoints.verifyPurchase(RequestBuilder.build(context, params));
    }

    public interface PayView {
        void onCreateOrderSuccess(String goodsId, String qkOrderNo);

        void onCreateOrderFailed(String message);

        void onPurchase(Purchase purchase);

        void onVerifyPurchaseFail(Purchase purchase, JSONObject error);
    }
}
