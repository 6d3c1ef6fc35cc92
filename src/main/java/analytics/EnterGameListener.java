/*
 * Handles the reply to the userNewLogin post made by GameReporter.enterGame. It keeps all six of
 * that call's arguments so a failed request can be replayed with the same server, role, user and
 * level values.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class EnterGameListener implements DisposeDataListener {

    public final GameReporter reporter;
    public final Context context;
    public final String serverId;
    public final String roleName;
    public final String roleId;
    public final String userId;
    public final String roleLevel;

    public EnterGameListener(GameReporter reporter, Context context, String serverId, String roleName, String roleId, String userId, String roleLevel) {
        this.reporter = reporter;
        this.context = context;
        this.serverId = serverId;
        this.roleName = roleName;
        this.roleId = roleId;
        this.userId = userId;
        this.roleLevel = roleLevel;
    }

    @Override
    public void onSuccess(Object responseObj) {
        Log.d("GameAnalytics", "enterGame onSuccess:" + responseObj);
    }

    @Override
    public void onFailure(Object responseObj) {
        Log.d("GameAnalytics", "enterGame onFailure:" + responseObj);
        // On code -1, enterGame runs again on the main thread after two seconds. That rerun also
        // rewrites the reporter's shared role and user fields with these saved values.
        if (((OkHttpException) responseObj).getEcode() == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new EnterGameRetryTask(this),2000);
        }
    }

}
