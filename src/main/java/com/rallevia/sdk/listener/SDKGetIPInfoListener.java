/*
 * Receives IP information as a string, or an error code on failure.
 */
package com.rallevia.sdk.listener;

public interface SDKGetIPInfoListener {
    public void Success(String object);

    public void Fail(String errorCode);
}
