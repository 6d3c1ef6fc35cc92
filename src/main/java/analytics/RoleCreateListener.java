/*
 * Handles the reply to the role-creation customEvent post. It keeps the user id, role name, role
 * id and server number passed to createRole so the event can be resent unchanged.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class RoleCreateListener implements DisposeDataListener {

    public final GameReporter reporter;
    public final Context context;
    public final String userID;
    public final String roleName;
    public final String roleID;
    public final String serviceNum;

    public RoleCreateListener(GameReporter reporter, Context context, String userID, String roleName, String roleID, String serviceNum) {
        this.reporter = reporter;
        this.context = context;
        this.userID = userID;
        this.roleName = roleName;
        this.roleID = roleID;
        this.serviceNum = serviceNum;
    }

    @Override
    public void onSuccess(Object responseObj) {
        Log.d("GameAnalytics", "gameRoleCreate onSuccess:" + responseObj);
    }

    @Override
    public void onFailure(Object responseObj) {
        Log.d("GameAnalytics", "gameRoleCreate onFailure:" + responseObj);
        // On code -1, a RoleCreateRetryTask runs on the main looper after 2000 ms. The saved
        // roleName is the unencoded text, which createRole encodes afresh on each retry.
        if (((OkHttpException) responseObj).getEcode() == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new RoleCreateRetryTask(this),2000);
        }
    }
}
