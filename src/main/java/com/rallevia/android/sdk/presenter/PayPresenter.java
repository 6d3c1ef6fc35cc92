/*
 * Sends order creation and purchase checks for the older store flow to the back end, each call on
 * a new worker thread, and hands the JSON answer to the held view through a main-looper handler.
 * It builds on GooglePayPresenter: createOrder starts from its orderParams and adds role and
 * store-price fields, and verifyPurchase reuses its blocking verify. The two calls share no state
 * beyond the handler and the held view.
 */
package com.rallevia.android.sdk.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.api.ApiEndpoints;
import com.rallevia.android.sdk.api.QGHttpUtils;
import com.rallevia.android.sdk.api.RequestBuilder;
import com.rallevia.android.sdk.bean.QGOrderInfo;
import com.rallevia.android.sdk.bean.QGRoleInfo;
import com.rallevia.android.sdk.holder.ValueHolder;
import com.rallevia.android.sdk.localorder.presenter.GooglePayPresenter;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The back end's side of a payment through the older store API (GoogleBillingV4Activity): the
 * order for the game's order and role, and the check of the store's purchase. Calls run on a
 * worker thread; answers reach the view on the main thread, unless the view has gone.
 */
public class PayPresenter extends ValueHolder<PayPresenter.PayView> {
    /**
     * Bound to the main looper, so view callbacks run on the UI thread whichever worker thread
     * posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PayPresenter(PayView view) {
        super(view);
    }

    public void createOrder(final QGOrderInfo orderInfo, final QGRoleInfo roleInfo) {
        // The pay type is fixed to SIGNATURE-V3 for the order, while verifyPurchase takes it from
        // the caller. roleInfo must not be null here, unlike PayManager.getOrderExtras, which
        // skips the role fields when there is no role.
        final HashMap<String, Object> params = GooglePayPresenter.orderParams(orderInfo, "SIGNATURE-V3");
        params.put("roleId", roleInfo.getRoleId());
        params.put("roleName", roleInfo.getRoleName());
        params.put("roleLevel", roleInfo.getRoleLevel());
        params.put("serverName", roleInfo.getServerName());
        params.put("vipLevel", roleInfo.getVipLevel());
        params.put("googlePrice", orderInfo.getGooglePrice());
        params.put("googleCurrency", orderInfo.getGoogleCurrency());
        final Context context = QuickGameSdkImpl.getInstance().getContext();
        new Thread(() -> {
            final JSONObject result = ApiEndpoints.createOrder(RequestBuilder.build(context, params));
            mainHandler.post(() -> {
                // The view is read only when the answer arrives, so a view released meanwhile
                // makes this a no-op.
                PayView view = getValue();
                if (view == null) {
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                // Success needs both a true "result" and a "data" object; for example
                // {"result":true} with no data goes to onCreateOrderFailed. Missing fields inside
                // data become empty strings through optString.
                if (result.optBoolean("result") && data != null) {
                    // Only this view gets pubKey; GooglePayPresenter's view has no such parameter.
                    view.onCreateOrderSuccess(data.optString("goodsId"), data.optString("qkOrderNo"), data.optString("pubKey"));
                } else {
                    view.onCreateOrderFailed(QGHttpUtils.getErrorMsg(result));
                }
            });
        }).start();
    }

    /**
     * Has the back end check the purchase against the order; signature is the pay type the
     * activity chose (SIGNATURE-V3, SUBSCRIPTIONS-V3 or SINGLEPLAYERGAME-V3).
     */
    public void verifyPurchase(final QGOrderInfo orderInfo, final Purchase purchase, final String signature,
                               final double price, final String currency) {
        final Context context = QuickGameSdkImpl.getInstance().getContext();
        new Thread(() -> {
            final JSONObject result = GooglePayPresenter.verify(context, orderInfo.getQkOrderNo(), purchase, signature, price, currency);
            mainHandler.post(() -> {
                PayView view = getValue();
                if (view == null) {
                    return;
                }
                // A missing or false "result" counts as a failure.
                if (result.optBoolean("result")) {
                    // The order is passed back so the view knows which order the purchase paid.
                    view.onPurchaseVerified(purchase, orderInfo);
                } else {
                    view.onVerifyPurchaseFail(purchase, result);
                }
            });
        }).start();
    }

    public interface PayView {
        void onCreateOrderSuccess(String goodsId, String qkOrderNo, String pubKey);

        void onCreateOrderFailed(String message);

        void onPurchaseVerified(Purchase purchase, QGOrderInfo orderInfo);

        void onVerifyPurchaseFail(Purchase purchase, JSONObject result);
    }
}
