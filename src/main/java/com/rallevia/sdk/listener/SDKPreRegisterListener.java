/*
 * Reports pre-registration as user id, account and sign on success, or an int code and message on
 * failure.
 */
package com.rallevia.sdk.listener;

public interface SDKPreRegisterListener {
    public void onSuccess(String userId, String account, String sign);

    public void onFail(int code, String msg);
}
