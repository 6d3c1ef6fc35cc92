/*
 * Stand-in for the Facebook SDK's ShareDialog (the Facebook SDK is not served here): opens no
 * Facebook app. show() records the content in a list a test reads (sharedContents) and answers as
 * the Facebook app's activity result would, through the registered CallbackManager on the main
 * looper: cancelled, unless a test has set the next outcome (setNextOutcome).
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private static final int REQUEST_CODE = 64207;
    private static final String EXTRA_ERROR = "error";
    private static final List<ShareContent> SHARED = new ArrayList<>();
    private static Outcome nextOutcome;

    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data != null && data.hasExtra(EXTRA_ERROR)) {
                callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
            } else {
                callback.onSuccess(new Sharer.Result());
            }
            return true;
        });
    }

    public void show(ShareContent content) {
        Outcome outcome = share(content);
        int resultCode = outcome == Outcome.CANCEL ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        Intent data = new Intent();
        if (outcome == Outcome.ERROR) {
            data.putExtra(EXTRA_ERROR, "Share failed");
        }
        CallbackManager manager = callbackManager;
        if (manager != null) {
            // Posted straight to the manager, bypassing the activity's onActivityResult.
            new Handler(Looper.getMainLooper()).post(() -> manager.onActivityResult(REQUEST_CODE, resultCode, data));
        }
    }

    /** Records the content and takes the outcome set for it. */
    private static synchronized Outcome share(ShareContent content) {
        SHARED.add(content);
        Outcome outcome = nextOutcome == null ? Outcome.CANCEL : nextOutcome;
        nextOutcome = null;
        return outcome;
    }

    /** Test hook: how the next share ends (without it, cancelled). Used once. */
    public static synchronized void setNextOutcome(Outcome outcome) {
        nextOutcome = outcome;
    }

    /** Test hook: the contents shown so far, oldest first. */
    public static synchronized List<ShareContent> sharedContents() {
        return new ArrayList<>(SHARED);
    }

    /** Test hook: forgets the contents and the outcome set. */
    public static synchronized void reset() {
        SHARED.clear();
        nextOutcome = null;
    }

    public enum Outcome {
        SUCCESS, CANCEL, ERROR
    }
}
