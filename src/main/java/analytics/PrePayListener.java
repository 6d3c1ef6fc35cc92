/*
 * Handles the reply to the appPrePay post. It keeps the product id, charge amount and custom info
 * so the pre-payment can be reported again.
 */
package analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.uu.okhttp.exception.OkHttpException;
import com.uu.okhttp.listener.DisposeDataListener;

public class PrePayListener implements DisposeDataListener {

    public final GameReporter reporter;
    public final Context context;
    public final String productId;
    public final String chargeMoney;
    public final String gameCustomInfo;

    public PrePayListener(GameReporter reporter, Context context, String productId, String chargeMoney, String gameCustomInfo) {
        this.reporter = reporter;
        this.context = context;
        this.productId = productId;
        this.chargeMoney = chargeMoney;
        this.gameCustomInfo = gameCustomInfo;
    }

    @Override
    public void onSuccess(Object responseObj) {
        Log.d("GameAnalytics", "appPrePay onSuccess:" + responseObj);
    }

    @Override
    public void onFailure(Object responseObj) {
        Log.d("GameAnalytics", "appPrePay onFailure:" + responseObj);
        // A -1 code schedules PrePayRetryTask two seconds later on the main thread. Role and
        // server values are not held here, so the retry takes them from the reporter's fields as
        // they are then.
        if (((OkHttpException) responseObj).getEcode() == -1) {
            new Handler(Looper.getMainLooper()).postDelayed(new PrePayRetryTask(this),2000);
        }
    }

}
