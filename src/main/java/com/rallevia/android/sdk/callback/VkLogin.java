/*
 * VK sign-in through the VK class. login reports the user id, name and access token to the
 * callback with an empty app token, and a cancel goes to onCancel. Activity results must be handed
 * to onActivityResult. init and setCallback both just store the callback.
 */
package com.rallevia.android.sdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.vk.api.sdk.VK;

/**
 * VK sign-in (open type "14").
 */
public class VkLogin {
    public ThirdPartyLoginCallback callback;

    public void init(Activity activity, ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        VK.login(activity, new VK.LoginListener() {
            @Override
            public void onSuccess(String userId, String userName, String accessToken) {
                callback.onSuccess(userId, userName, accessToken, "", "14");
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VK.onActivityResult(requestCode, resultCode, data);
    }

    public void logout() {
        // Signs out of VK, then calls onLogout, so a callback must be set first.
        VK.logout();
        callback.onLogout();
    }
}
