/*
 * LINE sign-in through LineLoginApi. login reports the user id, name and access token to the
 * callback with an empty app token, and a cancel goes to onCancel. Activity results must be passed
 * on to onActivityResult. init only stores the callback, as setCallback does.
 */
package com.rallevia.android.sdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.auth.LineLoginApi;

/**
 * LINE sign-in (open type "11").
 */
public class LineLogin {
    public ThirdPartyLoginCallback callback;

    public void init(Activity activity, ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        LineLoginApi.login(activity, new LineLoginApi.LoginListener() {
            @Override
            public void onSuccess(String userId, String userName, String accessToken) {
                callback.onSuccess(userId, userName, accessToken, "", "11");
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LineLoginApi.onActivityResult(requestCode, resultCode, data);
    }

    public void logout() {
        // Logs out of LINE before calling onLogout; a callback must have been set.
        LineLoginApi.logout();
        callback.onLogout();
    }
}
