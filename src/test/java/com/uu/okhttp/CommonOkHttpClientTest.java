/*
 * Sends a POST through CommonOkHttpClient to port 1 on the local host, where nothing is expected
 * to listen, and checks how the failure is reported. The DisposeDataHandle's listener must get
 * onFailure with an OkHttpException whose code is -1, and it must be called on the main looper's
 * thread. The test keeps running the main looper until a result arrives or ten seconds pass,
 * because the callback only runs once that looper handles it.
 */
package com.uu.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataHandle;
import com.uu.okhttp.listener.DisposeDataListener;
import com.uu.okhttp.request.CommonRequest;
import com.uu.okhttp.request.RequestParams;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonOkHttpClientTest {

    @Test
    public void aRefusedConnectionIsReportedAsCodeMinusOneOnTheMainThread() throws Exception {
        RequestParams params = new RequestParams();
        params.put("gameId", "1001");
        // A null value is added too, so building the request must cope with it; an exception there
        // would end the test before any network step.
        params.put("missing", (String) null);
        AtomicReference<Object> failure = new AtomicReference<>();
        AtomicReference<Thread> thread = new AtomicReference<>();
        CommonOkHttpClient.post(CommonRequest.createPostRequest("http://127.0.0.1:1/nothing", params),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        // A success is stored in the same slot so that the wait loop ends, and the
                        // instanceof check then fails the test.
                        failure.set(responseObj);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        thread.set(Thread.currentThread());
                        failure.set(reasonObj);
                    }
                }));
        long end = System.currentTimeMillis() + 10000;
        // In paused looper mode, what the background call posts to the main looper runs only when
        // idle() is called, so the loop alternates idling with short sleeps.
        while (failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(failure.get() instanceof OkHttpException);
        assertEquals(-1, ((OkHttpException) failure.get()).getEcode());
        // The thread is recorded only in onFailure, so this also fails if the failure never came.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
    }
}
