/*
 * Handles the reply to the userAttribute post from setUserAttribute. It keeps all seven of its
 * arguments, including the VIP level, so the same attribute values can be sent again.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class UserAttributeListener implements DisposeDataListener {

    public final GameReporter reporter;
    public final Context context;
    public final String userId;
    public final String roleId;
    public final String roleName;
    public final String serverId;
    public final String roleLevel;
    public final String vipLevel;

    public UserAttributeListener(GameReporter reporter, Context context, String userId, String roleId, String roleName, String serverId, String roleLevel, String vipLevel) {
        this.reporter = reporter;
        this.context = context;
        this.userId = userId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.serverId = serverId;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
    }

    @Override
    public void onSuccess(Object responseObj) {
        Log.d("GameAnalytics", "gameUserAttribute onSuccess:" + responseObj);
    }

    @Override
    public void onFailure(Object responseObj) {
        Log.d("GameAnalytics", "gameUserAttribute onFailure:" + responseObj);
        // Only a -1 code leads to a retry, posted with a 2000 ms delay on the main looper. A
        // pending retry is not cancelled by a newer setUserAttribute call, so the older values are
        // posted again afterwards.
        if (((OkHttpException) responseObj).getEcode() == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new UserAttributeRetryTask(this),2000);
        }
    }

}
