/*
 * Parses the logged-in account from the back end's JSON and exposes it through getters. Flags
 * arrive as integers and become booleans by comparison with 1. isTrash is the exception and is
 * kept as the raw number.
 */
package com.rallevia.android.sdk.bean;

import org.json.JSONObject;

/**
 * The logged-in account as the back end describes it in "userData".
 */
public class QGUserData {
    public String uid;
    public String userName;
    public String token;
    public String openType;
    public boolean guest;
    public int isTrash;
    public boolean newUser;
    public boolean preReg;

    /**
     * Returns null for null JSON, so callers must check the result.
     */
    public static QGUserData generateFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        QGUserData data = new QGUserData();
        data.uid = json.optString("uid");
        data.userName = json.optString("username");
        data.token = json.optString("token");
        // openType falls back to "1" when the key is absent; for example, {"uid":"7"} yields
        // openType "1".
        data.openType = json.optString("openType", "1");
        // Only the value 1 counts as true: a missing key gives optInt's 0, and a value of 2 also
        // reads as false.
        data.guest = json.optInt("isGuest") == 1;
        data.isTrash = json.optInt("isTrash");
        data.newUser = json.optInt("isNew") == 1;
        data.preReg = json.optInt("isPreReg") == 1;
        return data;
    }

    public String getUid() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getOpenType() {
        return openType;
    }

    public boolean isGuest() {
        return guest;
    }

    public int getIsTrash() {
        return isTrash;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public boolean isPreReg() {
        return preReg;
    }
}
