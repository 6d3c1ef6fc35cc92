/*
 * Reports the outcome of SDK initialisation as a result string or an error code.
 */
package com.rallevia.sdk.listener;

public interface SDKInitListener {
    public void initSuccess(String object);

    public void initFail(String errorCode);
}
