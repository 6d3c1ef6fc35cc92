/*
 * Generic result callback; LocalOrderStore calls it from a worker thread, passing null for missing
 * or unreadable data.
 */
package com.rallevia.android.sdk.listener;

public interface QueryLocalOrderListener<T> {
    void onResult(T t);
}
