package com.rallevia.android.sdk.base;

import androidx.fragment.app.FragmentActivity;

import com.rallevia.android.sdk.device.ValidationUtils;
import com.rallevia.android.sdk.localorder.PayManager;
import com.rallevia.android.sdk.utils.log.QGLog;

/**
 * Base of the billing activities: messages to the user and the state of the payment in progress.
 */
public class BaseActivity extends FragmentActivity {

    public void showMessage(String message) {
        ValidationUtils.showToast(message);
    }

    /**
     * Keeps the payment in progress, once it has a back-end order number and until it is
     * delivered, so that a purchase the store reports later can still be matched to it.
     */
    public void saveOrderState() {
        PayManager manager = PayManager.getInstance();
        // A delivered order is not stored again, so the order check cannot deliver it a second
        // time.
        if (!manager.delivered) {
            manager.saveOrderInfo(manager.orderInfo);
        }
    }

    public void saveOrderError(String message) {
        // Only logs; any stored order is left as it was.
        QGLog.e("QGBaseActivity", "order " + PayManager.getInstance().orderInfo + " failed: " + message);
    }
}
