/*
 * Parses the JSON login response into a token string, optional tips, user data and optional bind
 * info. parse returns null rather than a partial object when the input is empty, is an empty array
 * or object, or lacks a required key. AccountStore.recordLogin reads the token, user data and bind
 * info from the instance held by the session.
 */
package com.rallevia.android.sdk.account;

import android.text.TextUtils;
import android.util.Log;

import com.rallevia.android.sdk.bean.QGUserBindInfo;
import com.rallevia.android.sdk.bean.QGUserData;
import com.rallevia.android.sdk.bean.QGUserInfo;
import com.rallevia.android.sdk.utils.log.QGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthToken {

    public String authToken;
    public String tips;
    public QGUserData userData;
    public QGUserBindInfo bindInfo;

    /**
     * userInfo and pending are not filled by parse; they are set later through the setters.
     */
    public QGUserInfo userInfo;
    public boolean pending = false;

    public AuthToken() {

    }

    public static AuthToken parse(String authtoken) {
        // Empty input and the literal "[]" or "{}" mean no login data, so no JSON parsing is
        // tried.
        if (TextUtils.isEmpty(authtoken) || "[]".equalsIgnoreCase(authtoken) || "{}".equalsIgnoreCase(authtoken)) {
            return null;
        }

        AuthToken token = new AuthToken();
        try {
            JSONObject data = new JSONObject(authtoken);
            // Only the keys are logged, the token itself stays out of the log
            Log.d("QGAuthToken", "data:" + data.names());
            // authToken and userData are required: getString and getJSONObject throw JSONException
            // when they are missing, and the catch turns that into null.
            token.authToken = data.getString("authToken");
            if (data.has("tips")) {
                token.tips = data.getString("tips");
            }

            token.userData = QGUserData.generateFromJson(data.getJSONObject("userData"));

            // Reaching here means userData exists, so only bindInfo can be absent, in which case
            // it stays null.
            if (data.optJSONObject("userData").optJSONObject("bindInfo") != null) {
                token.bindInfo = QGUserBindInfo.generateFromJson(data.optJSONObject("userData").optJSONObject("bindInfo"));
            }
        } catch (JSONException e) {
            // Only JSONException is handled here; other exceptions from the bean parsers reach the
            // caller.
            Log.d("QGAuthToken", e.toString());
            QGLog.LogException(e);
            e.printStackTrace();
            return null;
        }

        return token;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getTips() {
        return tips;
    }

    public QGUserBindInfo getBindInfo() {
        return bindInfo;
    }

    public QGUserData getUserData() {
        return userData;
    }

    public QGUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(QGUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setBindInfo(QGUserBindInfo bindInfo) {
        this.bindInfo = bindInfo;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public boolean isPending() {
        return pending;
    }
}
