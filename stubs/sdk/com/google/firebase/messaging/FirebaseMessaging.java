/*
 * Stand-in for Firebase Cloud Messaging (FirebaseMessaging; Firebase is not served here): gets no
 * token and no messages; it keeps the auto-init setting, which a test reads (isAutoInitEnabled).
 */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /**
     * Starts false; Firebase defaults to true.
     */
    private volatile boolean autoInitEnabled;

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }
}
