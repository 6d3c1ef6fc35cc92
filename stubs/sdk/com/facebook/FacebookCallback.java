/*
 * Stand-in for the Facebook SDK's FacebookCallback (the Facebook SDK is not served here): the
 * outcome of a Facebook dialog, delivered through a CallbackManager.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
