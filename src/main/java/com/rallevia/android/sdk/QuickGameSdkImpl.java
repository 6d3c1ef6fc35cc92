package com.rallevia.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.bean.QGOrderInfo;
import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.bean.QGUserInfo;
import com.rallevia.android.sdk.device.SdkUtils;
import com.rallevia.android.sdk.localorder.PayManager;
import com.rallevia.android.sdk.model.QGUserHolder;
import com.rallevia.android.sdk.service.UserSession;
import com.rallevia.android.sdk.tracking.AdjustTracker;

import java.util.HashMap;
import java.util.Map;

import crypto.hash.AppConfig;

/**
 * The SDK's state: the game's context and current activity, the product it runs for, the game's
 * callbacks, and the pages and notice that the back end names.
 */
public class QuickGameSdkImpl {
    public static String agreementUrl;
    public static String privacyUrl;
    public static String secondPageUrl;
    public static String noticeContent;
    public static int noticeShowNode;
    public static QuickGameManager.CustomerServiceCallback customerServiceCallback;
    // Paid orders are written to the local order store (LocalOrderStore), where the game reads them.
    public static boolean saveOrderLocally = true;

    /**
     * Created eagerly, so every caller shares this one instance and its state for the life of the
     * process.
     */
    private static final QuickGameSdkImpl instance = new QuickGameSdkImpl();

    private Context context;
    private Activity activity;
    private String productCode;
    private String channelCode;
    private QuickGameManager.SDKCallback sdkCallback;
    private boolean loggedIn;
    private QuickGameManager.QGUserBindCallback userBindCallback;
    private String userCenterRoleInfo;
    private QuickGameManager.QGPaymentCallback payListener;
    private QuickGameManager.QGPaymentCallback paymentCallback;
    private RegisterCallback registerCallback;
    private boolean agreeChecked;
    // Tells a payment's result to the payment's own callback and to the game's global one.
    private final QuickGameManager.QGPaymentCallback payResult = new QuickGameManager.QGPaymentCallback() {
        @Override
        public void onPaySuccess(String orderId, String gameOrderId, String productId, String extra) {
            // The payment's own callback hears the result first, then the global one; a null
            // callback is skipped, so either one may be unset.
            if (payListener != null) {
                payListener.onPaySuccess(orderId, gameOrderId, productId, extra);
            }
            if (paymentCallback != null) {
                paymentCallback.onPaySuccess(orderId, gameOrderId, productId, extra);
            }
        }

        @Override
        public void onPayFailed(String orderId, String gameOrderId, String message) {
            if (payListener != null) {
                payListener.onPayFailed(orderId, gameOrderId, message);
            }
            if (paymentCallback != null) {
                paymentCallback.onPayFailed(orderId, gameOrderId, message);
            }
        }

        @Override
        public void onPayCancel(String orderId, String gameOrderId, String message) {
            if (payListener != null) {
                payListener.onPayCancel(orderId, gameOrderId, message);
            }
            if (paymentCallback != null) {
                paymentCallback.onPayCancel(orderId, gameOrderId, message);
            }
        }
    };

    public static QuickGameSdkImpl getInstance() {
        return instance;
    }

    /**
     * The activity must not be null, because setActivity asks it for its application context. The
     * channel comes from the app config value "ChannelId", not from the caller.
     */
    public void init(Activity activity, String productCode, QuickGameManager.SDKCallback callback) {
        setActivity(activity);
        this.productCode = productCode;
        this.channelCode = AppConfig.getConfigValue(activity, "ChannelId");
        this.sdkCallback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // getContext hands out the application context, which outlives the activity passed in
        // here.
        this.context = activity.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public QuickGameManager.SDKCallback getSdkCallback() {
        return sdkCallback;
    }

    /**
     * A logout, from the game or from the account centre, also takes the floating button away.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
        // Before init, the activity is null, so a logout only clears the flag and no floating view
        // is touched.
        if (!loggedIn && activity != null) {
            QuickGameManager.getInstance().closeFloatView(activity);
        }
    }

    public QuickGameManager.QGUserBindCallback getUserBindCallback() {
        return userBindCallback;
    }

    public void setUserBindCallback(QuickGameManager.QGUserBindCallback userBindCallback) {
        this.userBindCallback = userBindCallback;
    }

    public String getUserCenterRoleInfo() {
        return userCenterRoleInfo;
    }

    public void setUserCenterRoleInfo(String userCenterRoleInfo) {
        this.userCenterRoleInfo = userCenterRoleInfo;
    }

    /**
     * Where the billing activities report a payment's result: the payment's own callback and the
     * one set by setPaymentCallback both hear it.
     */
    public QuickGameManager.QGPaymentCallback getPayListener() {
        // This returns the fan-out wrapper and never the stored payListener, so that a billing
        // activity's report reaches both callbacks.
        return payResult;
    }

    public void setPayListener(QuickGameManager.QGPaymentCallback payListener) {
        this.payListener = payListener;
    }

    public QuickGameManager.QGPaymentCallback getPaymentCallback() {
        return paymentCallback;
    }

    public void setPaymentCallback(QuickGameManager.QGPaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    /**
     * Tells the game how the login page ended: the logged-in user on success.
     */
    public void onLoginResult(QGUserHolder holder) {
        AuthToken loginInfo = UserSession.getInstance().getLoginInfo();
        QGUserData userData = loginInfo == null ? null : loginInfo.getUserData();
        // sdkCallback must have been set by init. When no login is stored, the game gets a null
        // user together with the holder.
        sdkCallback.onLoginFinished(userData, holder);
    }

    /**
     * The profile the account centre fetched; an empty one before that.
     */
    public QGUserInfo getUserInfo() {
        AuthToken loginInfo = UserSession.getInstance().getLoginInfo();
        if (loginInfo == null || loginInfo.getUserInfo() == null) {
            // A new empty profile is made on each call, so callers never get null, but changes to
            // this object are not kept.
            return new QGUserInfo();
        }
        return loginInfo.getUserInfo();
    }

    /**
     * Whether binding goes through the account centre (meta-data "accountCenterBind").
     */
    public boolean isAccountCenterBind() {
        return SdkUtils.getMetaDataBoolean(context, "accountCenterBind");
    }

    /**
     * Reports that the logged-in user opened the account centre.
     */
    public void onAccountCenterOpened(Activity activity) {
        AuthToken loginInfo = UserSession.getInstance().getLoginInfo();
        if (loginInfo != null && loginInfo.getUserData() != null) {
            // The event is tracked only when both the login info and its user data exist;
            // otherwise nothing is sent.
            trackEvent("user_center_open", loginInfo.getUserData().getUid(), loginInfo.getUserData().getUserName());
        }
    }

    /**
     * Tells the game's bind callback of the logged-in account's bindings after one changed.
     */
    public void onBindInfoChanged(boolean isBind) {
        AuthToken loginInfo = UserSession.getInstance().getLoginInfo();
        if (userBindCallback == null || loginInfo == null) {
            return;
        }
        // When no bindings are recorded, an empty bind info is passed, so the game's callback
        // never receives null.
        QGUserBindInfo bindInfo = loginInfo.getBindInfo() == null ? new QGUserBindInfo() : loginInfo.getBindInfo();
        userBindCallback.onBindInfoChanged(loginInfo.getUserData().getUid(), isBind, bindInfo);
    }

    public RegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    public void trackEvent(String eventToken, String uid, String userName) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("userName", userName);
        AdjustTracker.getInstance().track(eventToken, params);
    }

    public boolean isAgreeChecked() {
        return agreeChecked;
    }

    public void setAgreeChecked(boolean agreeChecked) {
        this.agreeChecked = agreeChecked;
    }

    /**
     * The order has been delivered to the game: it is no longer kept for a later re-check.
     */
    public void callbackOrder(QGOrderInfo orderInfo) {
        // A null order is ignored. The stored copy is removed by its QK order number, not by the
        // game's order id.
        if (orderInfo != null) {
            PayManager.getInstance().removeOrderInfo(orderInfo.getQkOrderNo());
        }
    }

    public void trackPurchaseToken(String eventToken, String orderId, String amount, String subject, String goodsId,
                                   String currency) {
        Map<String, String> params = new HashMap<>();
        params.put("orderId", orderId);
        params.put("amount", amount);
        params.put("subject", subject);
        params.put("goodsId", goodsId);
        params.put("currency", currency);
        AdjustTracker.getInstance().track(eventToken, params);
    }

    public interface RegisterCallback {
        void succeed(String uid, String userName);
    }
}
