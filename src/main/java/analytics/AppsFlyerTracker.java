/*
 * Single-instance enum that forwards an event name and value map to AppsFlyerLib's shared
 * instance, printing any exception instead of throwing it.
 */
package analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public enum AppsFlyerTracker {
    INSTANCE;

    public void trackEvent(Context context, String event, Map<String, Object> eventValue) {
        try {
            AppsFlyerLib.getInstance().logEvent(context, event, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
