/*
 * Abstract Payload wrapping one mutable value; after clear() sets it to null, getValue returns
 * null.
 */
package com.rallevia.android.sdk.holder;

public abstract class ValueHolder<V> implements Payload {
    public V value;

    public ValueHolder(V value) {
        this.value = value;
    }

    public final V getValue() {
        return value;
    }

    public void clear() {
        value = null;
    }
}
