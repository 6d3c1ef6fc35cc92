package com.rallevia.android.sdk.api;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Blocking form POSTs to the SDK's API base, which QuickGameManager.setBaseUrl sets. Callers run it
 * off the main thread.
 */
public class ApiClient {
    /**
     * One client for every request, so connections are pooled; a call waits up to 15 s to connect
     * and up to 15 s between reads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    /**
     * Volatile, so a base set on one thread is seen by request on a worker. Until it is set, the
     * path alone is the URL, which OkHttp refuses, and request answers {"result":false}.
     */
    private static volatile String baseUrl = "";

    public static void setBaseUrl(String url) {
        // null is stored as "".
        baseUrl = url == null ? "" : url;
    }

    /**
     * The back end's JSON answer; {"result":false} when it cannot be reached or answers no JSON.
     */
    public static JSONObject request(String path, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        try {
            // Built inside the try, so a malformed URL also comes back as the failed answer
            // instead of an exception.
            Request request = new Request.Builder().url(baseUrl + path).post(body.build()).build();
            try (Response response = client.newCall(request).execute()) {
                // Any HTTP status is parsed; an error page or empty body fails to parse and yields
                // {"result":false}. try-with-resources closes the response.
                return new JSONObject(response.body().string());
            }
        } catch (Exception e) {
            Log.e("QGApiClient", path + " failed: " + e);
            JSONObject failed = new JSONObject();
            try {
                failed.put("result", false);
            } catch (Exception ignore) {
            }
            return failed;
        }
    }
}
