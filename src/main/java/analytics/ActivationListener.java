/*
 * Handles the reply to the activation post made by GameReporter.init: a success is only logged,
 * and a failure with error code -1 schedules another init call.
 */
package analytics;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class ActivationListener implements DisposeDataListener {
    public final GameReporter reporter;
    public final Application application;

    public ActivationListener(GameReporter reporter, Application application) {
        this.reporter = reporter;
        this.application = application;
    }

    @Override
    public void onSuccess(Object responseObj) {
        Log.d("GameAnalytics", "gameInit Activation onSuccess");
    }

    @Override
    public void onFailure(Object responseObj) {
        Log.d("GameAnalytics", "gameInit Activation onFailure responseObj:" + responseObj);
        // The failure object must be an OkHttpException or this cast throws. Other codes are
        // logged and dropped, while -1 reruns init on the main thread after 2000 ms.
        if (((OkHttpException) responseObj).getEcode() == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new ActivationRetryTask(this),2000);
        }
    }
}
