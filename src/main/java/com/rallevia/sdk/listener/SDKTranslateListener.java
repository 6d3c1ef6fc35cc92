/*
 * Receives translation results; on failure GoogleTranslate passes JSON with resultCode -1 rather
 * than a bare code.
 */
package com.rallevia.sdk.listener;

public interface SDKTranslateListener {
    public void translateSuccess(String object);

    public void translateFail(String errorCode);
}
