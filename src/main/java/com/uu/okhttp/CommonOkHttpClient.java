/*
 * Runs each request on OkHttp's dispatcher threads through one shared client and reports the
 * outcome to the handle's listener on the main thread. The body is read in full before the status
 * is checked, so a failed status carries the body text as its message. Each response is closed
 * after handling, whatever the outcome.
 */
package com.uu.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataHandle;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends requests asynchronously and hands the raw body back on the main thread.
 */
public class CommonOkHttpClient {
    private static final int TIME_OUT = 30;
    /**
     * One client for every call, so all calls share its connection pool and dispatcher, with
     * 30-second connect, read and write limits.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(TIME_OUT, TimeUnit.SECONDS)
            .readTimeout(TIME_OUT, TimeUnit.SECONDS)
            .writeTimeout(TIME_OUT, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A transport failure gives OkHttpException(-1, cause); an answer that is not 2xx gives the HTTP
     * code; otherwise the body string, which may be empty.
     */
    public static Call post(Request request, final DisposeDataHandle handle) {
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(handle, new OkHttpException(-1, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read on the callback thread, which keeps network reads off the
                    // main thread; only the finished string is posted.
                    final String body = response.body() == null ? "" : response.body().string();
                    // For example, a 404 answer with body "not found" gives OkHttpException(404,
                    // "not found").
                    if (!response.isSuccessful()) {
                        deliverFailure(handle, new OkHttpException(response.code(), body));
                        return;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handle.mListener.onSuccess(body);
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(handle, new OkHttpException(-1, e));
                } finally {
                    // Closing here releases the connection after success, early return or
                    // exception alike.
                    response.close();
                }
            }
        });
        // The caller may cancel with this Call; a cancelled call reaches onFailure and is reported
        // with code -1.
        return call;
    }

    private static void deliverFailure(final DisposeDataHandle handle, final OkHttpException exception) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handle.mListener.onFailure(exception);
            }
        });
    }
}
