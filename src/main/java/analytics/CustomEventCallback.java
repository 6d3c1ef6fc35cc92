/*
 * Receives the outcome of ServerReporter.collectCustomEvent and holds that call's arguments for a
 * resend. Success is only logged. A failure with error code -1 posts a RetryCustomEventTask to the
 * main looper, which repeats collectCustomEvent after two seconds with a new callback.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class CustomEventCallback implements DisposeDataListener {

    /**
     * Public final fields are read directly by RetryCustomEventTask to repeat the call with
     * identical values.
     */
    public final Context context;
    public final String uid;
    public final String roleId;
    public final String serverId;
    public final String roleLevel;
    public final String eventId;
    public final String eventOperateId;
    public final String eventInfluence;
    public final ServerReporter serverReporter;

    public CustomEventCallback(ServerReporter serverReporter,
                        final Context context,final String uid,final String roleId,final String serverId,final String roleLevel,final String eventId,final String eventOperateId,final String eventInfluence) {
        this.serverReporter = serverReporter;
        this.context = context;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.roleLevel = roleLevel;
        this.eventId = eventId;
        this.eventOperateId = eventOperateId;
        this.eventInfluence = eventInfluence;
    }

    @Override
    public void onSuccess(Object o) {
        Log.d(serverReporter.tag, "gameCustomEvent onSuccess" + o);
    }

    @Override
    public void onFailure(Object o) {
        Log.d(serverReporter.tag, "gameCustomEvent onFailure responseObj:" + o);
        // The cast assumes the failure object is an OkHttpException.
        OkHttpException exception = (OkHttpException) o;
        // The retry is limited to error code -1; other failures end after logging.
        if (exception.getEcode() == -1) {
            // The task is delayed 2000 ms on the main thread. Each repeat that fails with -1 posts
            // a further task the same way.
            new Handler(Looper.getMainLooper()).postDelayed(new RetryCustomEventTask(this), 2000);
        }
    }
}
