/*
 * Single-instance enum that logs generic and purchase events through a new Facebook
 * AppEventsLogger per call, printing any exception instead of throwing it.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

/**
 * Facebook分析
 */
public enum FacebookEvents {
    INSTANCE;

    public void logEvent(Context context, String key, Bundle bundle) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            logger.logEvent(key, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 商品支付
     *
     * @param context
     * @param productPrice 商品金额, 为空时按 0 处理
     * @param bundle
     */
    public void logPurchase(Context context, String productPrice, Bundle bundle) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(context);
            // Purchases are always reported in US dollars, whatever the device locale.
            Currency uscurrency = Currency.getInstance(Locale.US);

            // A null or empty price becomes "0". A price such as "4.99" parses to BigDecimal 4.99,
            // while text like "abc" makes BigDecimal throw, so the catch prints it and no purchase
            // is logged.
            String validateProductPrice = TextUtils.isEmpty(productPrice)?"0":productPrice;
            logger.logPurchase(new BigDecimal(validateProductPrice), uscurrency, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
