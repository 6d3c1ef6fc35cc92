/*
 * Turns Firebase Analytics collection on or off for the context given at construction, looking up
 * that context's FirebaseAnalytics instance on each call.
 */
package com.rallevia.android.sdk.tracking;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Switches Firebase Analytics collection for the game.
 */
public class FirebaseManager {
    private final Context context;

    public FirebaseManager(Context context) {
        this.context = context;
    }

    public void setAnalyticsEnable(boolean enable) {
        FirebaseAnalytics.getInstance(context).setAnalyticsCollectionEnabled(enable);
    }
}
