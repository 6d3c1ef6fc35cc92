/*
 * Receives the result of the pre-order report that ServerReporter.collectPreOrder sends, and keeps
 * every argument of that call so the report can be sent again. On success it only logs. On a
 * failure with error code -1 it posts a RetryCreateOrderTask to the main looper. Two seconds later
 * that task calls collectPreOrder again with these fields, and that call builds a fresh callback
 * of this type.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class CreateOrderCallback implements DisposeDataListener {

    /**
     * The fields are public and final because RetryCreateOrderTask reads them directly to rebuild
     * the same request.
     */
    public final Context context;
    public final String uid;
    public final String roleId;
    public final String serverId;
    public final String productId;
    public final String productName;
    public final String amount;
    public final String payAmount;
    public final String payCurrency;
    public final String gameCode;
    public final ServerReporter serverReporter;
    public CreateOrderCallback(ServerReporter serverReporter,
                        final Context context,final String uid, final String roleId, final String serverId, final String productId, final String productName, final String amount,final String payAmount,String payCurrency,String gameCode) {
        this.serverReporter = serverReporter;
        this.context = context;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.productId = productId;
        this.productName = productName;
        this.amount = amount;
        this.payAmount = payAmount;
        this.payCurrency = payCurrency;
        this.gameCode = gameCode;
    }

    @Override
    public void onSuccess(Object o) {
        Log.d(serverReporter.tag, "gamePreOrderCollect onSuccess" + o);
    }

    @Override
    public void onFailure(Object o) {
        Log.d(serverReporter.tag, "gamePreOrderCollect onFailure responseObj:" + o);
        // The cast requires the HTTP layer to hand an OkHttpException to onFailure.
        OkHttpException exception = (OkHttpException) o;
        // Only error code -1 schedules a retry; any other code is logged and dropped.
        if (exception.getEcode() == -1) {
            // A Handler on the main looper allows this to be called from any thread. Every retry
            // that fails with -1 lands here again and schedules another retry 2000 ms later.
            new Handler(Looper.getMainLooper()).postDelayed(new RetryCreateOrderTask(this), 2000);
        }
    }
}
