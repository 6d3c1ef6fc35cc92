package com.rallevia.android.sdk.callback;

import com.rallevia.android.sdk.utils.log.QGLog;

/**
 * What a third-party sign-in reports. Callers override only the outcomes they handle; the others
 * are logged.
 */
public abstract class ThirdPartyLoginCallback {

    /**
     * The class has no abstract methods, so an empty anonymous subclass, like GoogleLoginHelper's
     * default, is enough.
     */
    public void onReady() {
        QGLog.d("QGLoginCallback", "ready");
    }

    public void onTokenResult(String originGoogleToken) {
        QGLog.d("QGLoginCallback", "token result");
    }

    public void onCancel() {
        QGLog.d("QGLoginCallback", "cancelled");
    }

    /**
     * A signed-in account: its id at the provider, its name there, the provider's access token, the
     * app's token and the open type the back end knows the provider by.
     */
    public void onSuccess(String openId, String userName, String accessToken, String appToken, String openType) {
        // Only the open type is logged, never the ids or tokens.
        QGLog.d("QGLoginCallback", "signed in " + openType);
    }

    public void onLogout() {
        QGLog.d("QGLoginCallback", "logged out");
    }

    public void onFailed(String msg) {
        QGLog.d("QGLoginCallback", "failed " + msg);
    }

}
