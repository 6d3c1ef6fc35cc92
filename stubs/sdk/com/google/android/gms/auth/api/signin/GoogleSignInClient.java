/*
 * Stand-in for Google Sign-In's client (play-services-auth is not served here): opens no Google
 * screen; the client is connected once connect() has run. signIn answers as the sign-in screen's activity result would, routed through onActivityResult on the main
 * looper: cancelled, unless a test has set the account that signs in next (setNextAccount).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GoogleSignInClient {
    private static final int REQUEST_CODE = 9001;
    private static String[] nextAccount;
    private static String signedIn;
    private static SignInListener pending;

    private boolean connected;

    public static GoogleSignInClient getClient(Context context) {
        return new GoogleSignInClient();
    }

    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }

    public void signIn(Activity activity, SignInListener listener) {
        String[] account = start(listener);
        final Intent data = new Intent();
        if (account != null) {
            data.putExtra("id", account[0]);
            data.putExtra("name", account[1]);
        }
        final int resultCode = account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        // Posted straight to onActivityResult, without going through the activity's own result
        // callback.
        new Handler(Looper.getMainLooper()).post(() -> onActivityResult(REQUEST_CODE, resultCode, data));
    }

    /** Gives the sign-in screen's result to the waiting listener; false for another request code. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        SignInListener listener = takePending(requestCode);
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            listener.onSignedIn(id, data.getStringExtra("name"), "google-id-token-" + id);
        } else {
            listener.onCancelled();
        }
        return true;
    }

    public static synchronized void signOut() {
        signedIn = null;
    }

    private static synchronized String[] start(SignInListener listener) {
        pending = listener;
        String[] account = nextAccount;
        nextAccount = null;
        if (account != null) {
            signedIn = account[0];
        }
        return account;
    }

    private static synchronized SignInListener takePending(int requestCode) {
        SignInListener listener = requestCode == REQUEST_CODE ? pending : null;
        if (listener != null) {
            pending = null;
        }
        return listener;
    }

    /** Test hook: the account (id, name) that the next sign-in gives (without it, cancelled). Used once. */
    public static synchronized void setNextAccount(String id, String name) {
        nextAccount = new String[]{id, name};
    }

    /** Test hook: the id of the account signed in, null after signOut. */
    public static synchronized String signedInAccount() {
        return signedIn;
    }

    public interface SignInListener {
        void onSignedIn(String id, String displayName, String idToken);

        void onCancelled();
    }
}
