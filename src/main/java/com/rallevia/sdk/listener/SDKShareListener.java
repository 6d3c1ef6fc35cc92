/*
 * Reports a share outcome as a result string on success or an error code.
 */
package com.rallevia.sdk.listener;

public interface SDKShareListener {
    public void shareSuccess(String object);

    public void shareFail(String errorCode);
}
