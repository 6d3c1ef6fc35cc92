package com.uu.okhttp.listener;

/**
 * Carries the listener that a request's result goes to.
 */
public class DisposeDataHandle {
    /**
     * Mutable: CommonOkHttpClient reads this only when the result arrives.
     */
    public DisposeDataListener mListener;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }
}
