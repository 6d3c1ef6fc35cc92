/*
 * Reports a question flow as succeeded, failed with an error code, or cancelled.
 */
package com.rallevia.sdk.listener;

public interface SDKQuestionListener {
    void onSuccess(String object);

    void onFail(String errorCode);

    void onCancel();
}
