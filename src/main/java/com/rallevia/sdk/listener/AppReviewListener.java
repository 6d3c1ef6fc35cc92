/*
 * Reports the end of an app review request, normally or by exception, with a response string.
 */
package com.rallevia.sdk.listener;

public interface AppReviewListener {
    public void onFinish(String response);

    public void onException(String response);
}
