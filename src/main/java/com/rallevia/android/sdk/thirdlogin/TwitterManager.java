/*
 * Signs in and out through the Twitter SDK and reports results to a ThirdPartyLoginCallback, which
 * init or setCallback must set before login or logout, since both use it without a null check.
 * onActivityResult passes the host activity's result on to Twitter.
 */
package com.rallevia.android.sdk.thirdlogin;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Twitter;
import com.rallevia.android.sdk.callback.ThirdPartyLoginCallback;

/**
 * Twitter sign-in (open type "10").
 */
public class TwitterManager {
    public ThirdPartyLoginCallback callback;

    public void init(Activity activity, ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        Twitter.login(activity, new Twitter.LoginListener() {
            @Override
            public void onSuccess(String userId, String userName, String accessToken) {
                // The fourth argument is an empty string and the open type is always "10".
                callback.onSuccess(userId, userName, accessToken, "", "10");
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Twitter.onActivityResult(requestCode, resultCode, data);
    }

    public void logout() {
        Twitter.logout();
        // The callback hears of the logout as soon as Twitter.logout returns.
        callback.onLogout();
    }
}
