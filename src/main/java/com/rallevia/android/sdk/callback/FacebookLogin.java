/*
 * Wraps the Facebook LoginManager. init creates a CallbackManager and registers one callback that
 * maps Facebook's success, cancel and error onto ThirdPartyLoginCallback. login asks only for
 * public_profile, and the hosting activity must forward its results to onActivityResult for the
 * outcome to arrive. Call setCallback and init before login, since callback and callbackManager
 * are used without checks.
 */
package com.rallevia.android.sdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

/**
 * Facebook sign-in (open type "6"): init registers for the login's result, login opens it, and
 * the outcome goes to the callback.
 */
public class FacebookLogin {
    public CallbackManager callbackManager;
    public ThirdPartyLoginCallback callback;

    public void setCallback(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void init() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                // The Facebook user id fills both the open-id and the user-name slots, and the
                // token's application id goes in the app-token slot.
                callback.onSuccess(token.getUserId(), token.getUserId(), token.getToken(), token.getApplicationId(), "6");
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // Errors pass on only the exception's message text.
                callback.onFailed(error.getMessage());
            }
        });
    }

    public void login(Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needs init to have run, since callbackManager is null before it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logout() {
        // Logs out of Facebook first, then tells the callback, which must already be set.
        LoginManager.getInstance().logOut();
        callback.onLogout();
    }
}
