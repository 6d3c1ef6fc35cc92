/*
 * Logs events through FirebaseAnalytics, refetching the instance into the shared field on each
 * call; there is no catch, so exceptions reach the caller.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Firebase分析
 */
public enum FirebaseEvents {
    INSTANCE;

    public FirebaseAnalytics analytics;
    public void logEvent(Context context, String key, Bundle bundle) {
        analytics = FirebaseAnalytics.getInstance(context);
        analytics.logEvent(key, bundle);
    }
}
