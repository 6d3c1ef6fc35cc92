/*
 * Receives a SKU query response string, or a failure that carries no detail.
 */
package com.rallevia.sdk.listener;

public interface QuerySkuListener {
    void onSuccess(String response);
    void onFail();
}
