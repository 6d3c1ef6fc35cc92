/*
 * Handles the reply to a custom-event upload. It keeps the context, event id and parameter map of
 * the original trackCustomEvent call so that a retry can resend them.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

import java.util.Map;

public class CustomEventListener implements DisposeDataListener {

    public final GameReporter reporter;
    public final Context context;
    public final String eventId;
    public final Map map;

    public CustomEventListener(GameReporter reporter, Context context, String eventId, Map map) {
        this.reporter = reporter;
        this.context = context;
        this.eventId = eventId;
        this.map = map;
    }

    @Override
    public void onSuccess(Object responseObj) {
        Log.d("GameAnalytics", "gameCustom onSuccess:" + responseObj);
    }

    @Override
    public void onFailure(Object responseObj) {
        Log.d("GameAnalytics", "gameCustom onFailure:" + responseObj);
        // Only failure code -1 is retried, by posting a retry task to the main looper with a 2000
        // ms delay. The map is held by reference, so changes the caller makes to it before then
        // are what the retry sends.
        if (((OkHttpException) responseObj).getEcode() == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new CustomEventRetryTask(this),2000);
        }
    }

}
