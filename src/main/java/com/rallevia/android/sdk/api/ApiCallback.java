/*
 * Generic callback with separate failure and success methods, both taking the same type T.
 */
package com.rallevia.android.sdk.api;

public interface ApiCallback<T> {

    void onFailure(T e);

    void onSuccess(T t);
}
