/*
 * Factory whose createPresenter returns a Payload of the type parameter P.
 */
package com.rallevia.android.sdk.holder;

public interface ValueProvider<P extends Payload> {
    P createPresenter();
}
