/*
 * Holds form fields in a ConcurrentHashMap, which refuses null keys and values, so every put
 * checks them and drops such pairs instead of throwing.
 */
package com.uu.okhttp.request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The form fields of a request. Null keys and values are skipped.
 */
public class RequestParams {
    public ConcurrentHashMap<String, String> urlParams = new ConcurrentHashMap<>();

    public RequestParams() {
    }

    public RequestParams(Map<String, String> source) {
        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /**
     * Any non-null object goes in through String.valueOf, for example 5 becomes "5"; a null key is
     * still dropped by the string put.
     */
    public void put(String key, Object value) {
        if (value != null) {
            put(key, String.valueOf(value));
        }
    }

    @Override
    public String toString() {
        return urlParams.toString();
    }
}
