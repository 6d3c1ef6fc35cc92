/*
 * Parses the account profile, keeping only one flag: bindPlay is true only when isBindPlay is 1. A
 * null JSON gives null.
 */
package com.rallevia.android.sdk.bean;

import org.json.JSONObject;

/**
 * The account's profile from /v1/auth/getUserInfo.
 */
public class QGUserInfo {
    public boolean bindPlay;

    public static QGUserInfo generateFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        QGUserInfo info = new QGUserInfo();
        info.bindPlay = json.optInt("isBindPlay") == 1;
        return info;
    }

    public boolean isBindPlay() {
        return bindPlay;
    }
}
