/*
 * Stand-in for LINE Login (the LINE SDK is not served here): opens no LINE app. login
 * answers as the sign-in screen's activity result would, routed through onActivityResult on the main
 * looper: cancelled, unless a test has set the account that signs in next (setNextAccount).
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class LineLoginApi {
    private static final int REQUEST_CODE = 9101;
    private static String[] nextAccount;
    private static String signedIn;
    private static LoginListener pending;

    public static void login(Activity activity, LoginListener listener) {
        String[] account = start(listener);
        final Intent data = new Intent();
        if (account != null) {
            data.putExtra("id", account[0]);
            data.putExtra("name", account[1]);
        }
        final int resultCode = account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> onActivityResult(REQUEST_CODE, resultCode, data));
    }

    /** Gives the sign-in screen's result to the waiting listener; false for another request code. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginListener listener = takePending(requestCode);
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("id");
            listener.onSuccess(id, data.getStringExtra("name"), "line-token-" + id);
        } else {
            listener.onCancel();
        }
        return true;
    }

    public static synchronized void logout() {
        signedIn = null;
    }

    private static synchronized String[] start(LoginListener listener) {
        pending = listener;
        String[] account = nextAccount;
        nextAccount = null;
        if (account != null) {
            signedIn = account[0];
        }
        return account;
    }

    private static synchronized LoginListener takePending(int requestCode) {
        LoginListener listener = requestCode == REQUEST_CODE ? pending : null;
        if (listener != null) {
            pending = null;
        }
        return listener;
    }

    /** Test hook: the account (id, name) that the next sign-in gives (without it, cancelled). Used once. */
    public static synchronized void setNextAccount(String id, String name) {
        nextAccount = new String[]{id, name};
    }

    /** Test hook: the id of the account signed in, null after logout. */
    public static synchronized String signedInAccount() {
        return signedIn;
    }

    public interface LoginListener {
        void onSuccess(String userId, String userName, String accessToken);

        void onCancel();
    }
}
