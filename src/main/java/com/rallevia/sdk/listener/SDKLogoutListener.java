/*
 * Reports the logout outcome as a result string on success or an error code.
 */
package com.rallevia.sdk.listener;

public interface SDKLogoutListener {
    public void logoutSuccess(String object);

    public void logoutFail(String errorCode);
}
