package com.rallevia.android.sdk.callback;

public interface LoginCallback {

    void onReady();

    void onTokenResult(String originGoogleToken);

    void onClose();

    /**
     * Despite its name, this delivers the access token along with the Facebook and Google account
     * details.
     */
    void onPayResult(String accessToken, String fbToken, String fbAccountName, String googleToken, String googleAccountName);

    public void onLogout();

    public void onError(String msg);

}
