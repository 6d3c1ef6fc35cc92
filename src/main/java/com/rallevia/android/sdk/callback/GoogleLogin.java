/*
 * Sign-in through GoogleSignInClient. init stores the callback and creates and connects the
 * client, and login reports the outcome to the callback. Activity results go to the client's
 * static handler.
 */
package com.rallevia.android.sdk.callback;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

/**
 * Google sign-in (open type "8"). The client is shared: the pages offer the Google button only
 * while it is connected.
 */
public class GoogleLogin {
    /**
     * Static, so the last init from any instance replaces the client every instance uses; login
     * before any init has no client to call.
     */
    public static GoogleSignInClient apiClient;
    public ThirdPartyLoginCallback callback;

    public void init(Activity activity, ThirdPartyLoginCallback callback) {
        this.callback = callback;
        apiClient = GoogleSignInClient.getClient(activity);
        apiClient.connect();
    }

    public void setCallback(ThirdPartyLoginCallback callback) {
        this.callback = callback;
    }

    public void login(Activity activity) {
        apiClient.signIn(activity, new GoogleSignInClient.SignInListener() {
            @Override
            public void onSignedIn(String id, String displayName, String idToken) {
                // The display name becomes the user name and the id token the access token, with
                // an empty app token.
                callback.onSuccess(id, displayName, idToken, "", "8");
            }

            @Override
            public void onCancelled() {
                callback.onCancel();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleSignInClient.onActivityResult(requestCode, resultCode, data);
    }

    public void logout() {
        // Sign-out is static and acts on no particular client; the callback must be set.
        GoogleSignInClient.signOut();
        callback.onLogout();
    }
}
