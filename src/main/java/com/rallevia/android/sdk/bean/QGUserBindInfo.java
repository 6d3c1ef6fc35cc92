/*
 * Parses the back end's bind record into one name per provider and answers, provider by provider,
 * whether the account is bound there. generateFromJson reads the keys uid, facebook, google,
 * email, line, naver, twitter and vk into the matching fields. Each isBind method is true when its
 * field holds a non-empty name.
 */
package com.rallevia.android.sdk.bean;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The third-party accounts and e-mail bound to an account ("bindInfo"): the bound name for each, ""
 * when not bound.
 */
public class QGUserBindInfo {
    /**
     * Fields start as "", so an instance made with new rather than from JSON reports no binding.
     */
    public String uid = "";
    public String fbAccountName = "";
    public String googleAccountName = "";
    public String emailAccountName = "";
    public String lineAccountName = "";
    public String naverAccountName = "";
    public String twitterAccountName = "";
    public String vkAccountName = "";

    /**
     * A null JSON gives null rather than an empty record, so callers must check the result.
     */
    public static QGUserBindInfo generateFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        QGUserBindInfo info = new QGUserBindInfo();
        // Each key missing from the JSON leaves "" through optString, so that provider reads as
        // unbound; for example, {"uid":"5","google":"a"} binds only Google.
        info.uid = json.optString("uid");
        info.fbAccountName = json.optString("facebook");
        info.googleAccountName = json.optString("google");
        info.emailAccountName = json.optString("email");
        info.lineAccountName = json.optString("line");
        info.naverAccountName = json.optString("naver");
        info.twitterAccountName = json.optString("twitter");
        info.vkAccountName = json.optString("vk");
        return info;
    }

    public String getUid() {
        return uid;
    }

    public String getFbAccountName() {
        return fbAccountName;
    }

    public String getGoogleAccountName() {
        return googleAccountName;
    }

    public String getEmailAccountName() {
        return emailAccountName;
    }

    public String getLineAccountName() {
        return lineAccountName;
    }

    public String getNaverAccountName() {
        return naverAccountName;
    }

    public String getTwitterAccountName() {
        return twitterAccountName;
    }

    public String getVkAccountName() {
        return vkAccountName;
    }

    /**
     * TextUtils.isEmpty treats null as empty too, so a field assigned null directly also reads as
     * unbound.
     */
    public boolean isBindEmail() {
        return !TextUtils.isEmpty(emailAccountName);
    }

    public boolean isBindFacebook() {
        return !TextUtils.isEmpty(fbAccountName);
    }

    public boolean isBindGoogle() {
        return !TextUtils.isEmpty(googleAccountName);
    }

    public boolean isBindLine() {
        return !TextUtils.isEmpty(lineAccountName);
    }

    public boolean isBindNaver() {
        return !TextUtils.isEmpty(naverAccountName);
    }

    public boolean isBindTwitter() {
        return !TextUtils.isEmpty(twitterAccountName);
    }

    public boolean isBindVk() {
        return !TextUtils.isEmpty(vkAccountName);
    }
}
