/*
 * Stand-in for Google Play Games sign-in (play-services-games is not served here), over the shared
 * sign-in screen standin.SignInScreen: signIn answers cancelled unless a test has set the next account.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import standin.SignInScreen;

public class Games {
    private static final SignInScreen SCREEN = new SignInScreen(9103, "games-auth-code-");

    public static void signIn(Activity activity, final SignInListener listener) {
        SCREEN.open(new SignInScreen.Answer() {
            @Override
            public void signedIn(String id, String name, String token) {
                listener.onSignedIn(id, name, token);
            }

            @Override
            public void cancelled() {
                listener.onCancelled();
            }
        });
    }

    /** Gives the sign-in screen's result to the waiting listener; false for another request code. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return SCREEN.onActivityResult(requestCode, resultCode, data);
    }

    public static void signOut() {
        SCREEN.signOut();
    }

    /** Test hook: the account (id, name) that the next sign-in gives (without it, cancelled). Used once. */
    public static void setNextAccount(String id, String name) {
        SCREEN.setNextAccount(id, name);
    }

    /** Test hook: the id of the account signed in, null after signOut. */
    public static String signedInAccount() {
        return SCREEN.signedInAccount();
    }

    public interface SignInListener {
        void onSignedIn(String playerId, String displayName, String serverAuthCode);

        void onCancelled();
    }
}
