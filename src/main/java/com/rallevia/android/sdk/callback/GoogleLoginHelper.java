/*
 * Keeps one shared helper for Games sign-in. Each getInstance call points it at the activity
 * given, so signIn and logout act for the latest caller. Results go to the callback, which by
 * default only logs.
 */
package com.rallevia.android.sdk.callback;

import android.app.Activity;

import com.google.android.gms.games.Games;

/**
 * Play Games sign-in (open type "17"), one per game activity.
 */
public class GoogleLoginHelper {
    public static GoogleLoginHelper instance;
    public Activity activity;
    /**
     * The empty subclass falls back on ThirdPartyLoginCallback's logging methods, so outcomes
     * before setCallback are logged.
     */
    public ThirdPartyLoginCallback callback = new ThirdPartyLoginCallback() {
    };

    public static synchronized GoogleLoginHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new GoogleLoginHelper();
        }
        instance.activity = activity;
        return instance;
    }

    public void setCallback(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void signIn() {
        Games.signIn(activity, new Games.SignInListener() {
            @Override
            public void onSignedIn(String playerId, String displayName, String serverAuthCode) {
                // The server auth code goes in the access-token slot, with an empty app token.
                callback.onSuccess(playerId, displayName, serverAuthCode, "", "17");
            }

            @Override
            public void onCancelled() {
                callback.onCancel();
            }
        });
    }

    public void logout() {
        Games.signOut();
        callback.onLogout();
    }
}
