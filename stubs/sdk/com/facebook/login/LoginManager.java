/*
 * Stand-in for the Facebook SDK's LoginManager (the Facebook SDK is not served here): opens no
 * Facebook app. A login answers as the Facebook app's activity result would, through the
 * registered CallbackManager on the main looper: cancelled, unless a test has set the account that
 * signs in next (setNextAccount). logOut forgets the current token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final String EXTRA_USER_ID = "user_id";
    private static final LoginManager INSTANCE = new LoginManager();
    private static String nextUserId;

    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                AccessToken token = new AccessToken("fb-token-" + data.getStringExtra(EXTRA_USER_ID), "fb-app", data.getStringExtra(EXTRA_USER_ID));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
            return true;
        });
    }

    /**
     * Permissions are ignored, unlike the Facebook SDK, which asks the user for them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        String userId = takeNextUserId();
        Intent data = new Intent();
        data.putExtra(EXTRA_USER_ID, userId);
        int resultCode = userId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        CallbackManager manager = callbackManager;
        if (manager != null) {
            // Posted straight to the manager, bypassing the activity's onActivityResult.
            new Handler(Looper.getMainLooper()).post(() -> manager.onActivityResult(REQUEST_CODE, resultCode, data));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static synchronized String takeNextUserId() {
        String userId = nextUserId;
        nextUserId = null;
        return userId;
    }

    /** Test hook: the Facebook user id that the next login signs in as (without it, cancelled). Used once. */
    public static synchronized void setNextAccount(String userId) {
        nextUserId = userId;
    }
}
