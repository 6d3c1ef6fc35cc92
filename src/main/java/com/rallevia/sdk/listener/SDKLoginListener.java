/*
 * Reports login as cancelled, succeeded with a result string, or failed with an error code.
 */
package com.rallevia.sdk.listener;

public interface SDKLoginListener {
    public void loginCancel();
    public void loginSuccess(String object);

    public void loginFail(String errorCode);
}
