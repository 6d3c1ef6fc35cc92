package com.rallevia.android.sdk;

import android.app.Activity;
import android.content.Context;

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
}
