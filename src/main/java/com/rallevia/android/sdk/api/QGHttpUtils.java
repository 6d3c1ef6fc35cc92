package com.rallevia.android.sdk.api;

import org.json.JSONObject;

public class QGHttpUtils {

    /**
     * The back end's error text, {"error":{"message":...}}, or "" when the answer carries none.
     */
    public static String getErrorMsg(JSONObject result) {
        // A null answer, or an "error" that is absent or not an object, gives "".
        JSONObject error = result == null ? null : result.optJSONObject("error");
        return error == null ? "" : error.optString("message");
    }
}
