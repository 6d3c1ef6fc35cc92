/*
 * Reports whether exiting succeeded, with a result string or an error code.
 */
package com.rallevia.sdk.listener;

public interface SDKExitListener {
    public void exitSuccess(String object);

    public void exitFail(String errorCode);
}
