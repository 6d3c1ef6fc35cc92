package com.rallevia.android.sdk;

import android.app.Activity;
import android.content.Context;

import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.bean.QGUserInfo;
import com.rallevia.android.sdk.device.SdkUtils;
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

    public static QuickGameSdkImpl getInstance() {
        return instance;
    }

    public void init(Activity activity, String productCode, QuickGameManager.SDKCallback callback) {
        setActivity(activity);
        this.productCode = productCode;
        this.channelCode = AppConfig.getConfigValue(activity, "ChannelId");
        this.sdkCallback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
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

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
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

    public QuickGameManager.QGPaymentCallback getPayListener() {
        return payListener;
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
        sdkCallback.onLoginFinished(userData, holder);
    }

    /**
     * The profile the account centre fetched; an empty one before that.
     */
    public QGUserInfo getUserInfo() {
        AuthToken loginInfo = UserSession.getInstance().getLoginInfo();
        if (loginInfo == null || loginInfo.getUserInfo() == null) {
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

    public interface RegisterCallback {
        void succeed(String uid, String userName);
    }
}
