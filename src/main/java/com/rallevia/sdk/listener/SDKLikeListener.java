/*
 * Reports a like action as succeeded, cancelled or failed, with no payload.
 */
package com.rallevia.sdk.listener;

public interface SDKLikeListener {
    void onSuccess();
    void onCancel();
    void onFail();
}
