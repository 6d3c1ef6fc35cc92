/*
 * Stand-in for Twitter Kit's sign-in (Twitter Kit is not served here), over the shared sign-in
 * screen standin.SignInScreen: login answers cancelled unless a test has set the next account.
 */
package com.twitter.sdk.android.core;

import android.app.Activity;
import android.content.Intent;

import standin.SignInScreen;

public class Twitter {
    private static final SignInScreen SCREEN = new SignInScreen(140, "twitter-token-");

    public static void login(Activity activity, final LoginListener listener) {
        SCREEN.open(new SignInScreen.Answer() {
            @Override
            public void signedIn(String id, String name, String token) {
                listener.onSuccess(id, name, token);
            }

            @Override
            public void cancelled() {
                listener.onCancel();
            }
        });
    }

    /** Gives the sign-in screen's result to the waiting listener; false for another request code. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return SCREEN.onActivityResult(requestCode, resultCode, data);
    }

    public static void logout() {
        SCREEN.signOut();
    }

    /** Test hook: the account (id, name) that the next sign-in gives (without it, cancelled). Used once. */
    public static void setNextAccount(String id, String name) {
        SCREEN.setNextAccount(id, name);
    }

    /** Test hook: the id of the account signed in, null after logout. */
    public static String signedInAccount() {
        return SCREEN.signedInAccount();
    }

    public interface LoginListener {
        void onSuccess(String userId, String userName, String accessToken);

        void onCancel();
    }
}
