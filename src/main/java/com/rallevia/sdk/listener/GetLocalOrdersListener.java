/*
 * Receives locally stored purchases as one string, or an error code on failure.
 */
package com.rallevia.sdk.listener;

public interface GetLocalOrdersListener {
    public void onSuccess(String purchaseListStr);

    public void onFail(String errorCode);
}
