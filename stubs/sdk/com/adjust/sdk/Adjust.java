/*
 * Stand-in for the Adjust SDK's Adjust entry point (the Adjust SDK is not served here): sends
 * nothing, and records each tracked event in a list a test reads (trackedEvents).
 */
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final List<AdjustEvent> TRACKED = new ArrayList<>();

    public static synchronized void trackEvent(AdjustEvent event) {
        TRACKED.add(event);
    }

    /** Test hook: the events tracked so far, oldest first. */
    public static synchronized List<AdjustEvent> trackedEvents() {
        return new ArrayList<>(TRACKED);
    }

    /** Test hook: forgets the events. */
    public static synchronized void reset() {
        TRACKED.clear();
    }
}
