/*
 * Receives an IP lookup result as a JSON string, or an error code.
 */
package com.rallevia.sdk.listener;

public interface SDKIPListener {
    public void onSuccess(String jsonObject);

    public void onFail(String errorCode);
}
