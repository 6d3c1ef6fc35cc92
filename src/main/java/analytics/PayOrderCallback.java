/*
 * Handles the response to ServerReporter.collectOrder and stores that call's arguments, including
 * orderId, for a resend. onSuccess only logs. onFailure with error code -1 posts a
 * RetryPayOrderTask on the main looper, which calls collectOrder again after two seconds and so
 * creates another callback of this type.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class PayOrderCallback implements DisposeDataListener {

    /**
     * RetryPayOrderTask reads these public final fields to resend the report with the same values.
     */
    public final Context context;
    public final String uid;
    public final String roleId;
    public final String serverId;
    public final String productId;
    public final String productName;
    public final String amount;
    public final String gameCode;
    public final String orderId;
    public final ServerReporter serverReporter;

    public PayOrderCallback(ServerReporter serverReporter,
                        final Context context,final String uid, final String roleId, final String serverId, final String productId, final String productName, final String amount,final String gameCode,final String orderId) {
        this.serverReporter = serverReporter;
        this.context = context;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.productId = productId;
        this.productName = productName;
        this.amount = amount;
        this.gameCode = gameCode;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(Object o) {
        Log.d(serverReporter.tag, "gameOrderCollect onSuccess" + o);
    }

    @Override
    public void onFailure(Object o) {
        Log.d(serverReporter.tag, "gameOrderCollect onFailure responseObj:" + o);
        // The failure object must be an OkHttpException for this cast to succeed.
        OkHttpException exception = (OkHttpException) o;
        // Only code -1 leads to a retry; all other error codes are just logged.
        if (exception.getEcode() == -1) {
            // The main-looper Handler runs the retry 2000 ms later. A retry that fails with -1
            // again schedules the next one.
            new Handler(Looper.getMainLooper()).postDelayed(new RetryPayOrderTask(this), 2000);
        }
    }
}
