/*
 * Stand-in for Firebase Analytics (FirebaseAnalytics; Firebase is not served here): sends nothing,
 * and records each event logged while collection is enabled in a list a test reads (loggedEvents).
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();
    private static final List<Event> LOGGED = new ArrayList<>();
    /**
     * Starts enabled on every launch, unlike Firebase, which keeps the setting across app
     * restarts.
     */
    private static boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        record(new Event(name, params == null ? new Bundle() : new Bundle(params)));
    }

    private static synchronized void record(Event event) {
        LOGGED.add(event);
    }

    /** Test hook: the events logged so far, oldest first. */
    public static synchronized List<Event> loggedEvents() {
        return new ArrayList<>(LOGGED);
    }

    /** Test hook: forgets the events. */
    public static synchronized void reset() {
        LOGGED.clear();
    }

    public static final class Event {
        public final String name;
        public final Bundle parameters;

        Event(String name, Bundle parameters) {
            this.name = name;
            this.parameters = parameters;
        }
    }
}
