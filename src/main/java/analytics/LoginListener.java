/*
 * Handles the reply to the login customEvent post from GameReporter.login, holding the context and
 * user id needed to replay it.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class LoginListener implements DisposeDataListener {

    public final GameReporter reporter;
    public final Context context;
    public final String userID;

    public LoginListener(GameReporter reporter, Context context, String userID) {
        this.reporter = reporter;
        this.context = context;
        this.userID = userID;
    }

    @Override
    public void onSuccess(Object responseObj) {
        Log.d("GameAnalytics", "gameLogin onSuccess:" + responseObj);
    }

    @Override
    public void onFailure(Object responseObj) {
        Log.d("GameAnalytics", "gameLogin onFailure:" + responseObj);
        // Only error code -1 triggers a replay, posted to the main looper after 2000 ms; the cast
        // throws if the failure object is not an OkHttpException.
        if (((OkHttpException) responseObj).getEcode() == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new LoginRetryTask(this),2000);
        }
    }
}
