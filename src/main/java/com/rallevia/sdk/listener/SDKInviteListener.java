/*
 * Reports an invite outcome: a path string on success, or an error code.
 */
package com.rallevia.sdk.listener;

public interface SDKInviteListener {
    public void onSuccess(String path);
    public void onFail(String errorCode);
}
