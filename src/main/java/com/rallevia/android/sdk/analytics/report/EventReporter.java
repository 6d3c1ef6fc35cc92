/*
 * Sends two account events to the AppsFlyer tracker through one shared instance. A login event
 * takes its user id and open type from the login stored in UserSession. A registration event takes
 * the id and name the caller passes. Both use the context held by QuickGameSdkImpl.
 */
package com.rallevia.android.sdk.analytics.report;

import com.rallevia.android.sdk.QuickGameSdkImpl;
import com.rallevia.android.sdk.account.AuthToken;
import com.rallevia.android.sdk.service.UserSession;

import java.util.HashMap;
import java.util.Map;

import analytics.AppsFlyerTracker;

/**
 * Reports the account's logins and registrations to AppsFlyer.
 */
public class EventReporter {
    /**
     * Created eagerly when the class loads; getInstance hands out this same object.
     */
    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    public void reportLogin() {
        // Expects a stored login with its user data, since both are read without a check.
        AuthToken loginInfo = UserSession.getInstance().getLoginInfo();
        Map<String, Object> values = new HashMap<>();
        values.put("af_customer_user_id", loginInfo.getUserData().getUid());
        values.put("af_login_type", loginInfo.getUserData().getOpenType());
        AppsFlyerTracker.INSTANCE.trackEvent(QuickGameSdkImpl.getInstance().getContext(), "af_login", values);
    }

    /**
     * Uses the caller's uid and name exactly as given, with no session lookup.
     */
    public void reportRegistration(String uid, String userName) {
        Map<String, Object> values = new HashMap<>();
        values.put("af_customer_user_id", uid);
        values.put("user_name", userName);
        AppsFlyerTracker.INSTANCE.trackEvent(QuickGameSdkImpl.getInstance().getContext(), "af_complete_registration", values);
    }
}
