/*
 * Turns RequestParams into a form-encoded POST to the given URL; null params give an empty form
 * body.
 */
package com.uu.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Builds the requests that CommonOkHttpClient sends.
 */
public class CommonRequest {

    public static Request createPostRequest(String url, RequestParams params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            // Fields follow the ConcurrentHashMap's iteration order, not the order they were put
            // in.
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return new Request.Builder().url(url).post(body.build()).build();
    }
}
