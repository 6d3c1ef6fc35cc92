/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (the AppsFlyer SDK is not served here): sends
 * nothing, keeps the conversion listener it is given (it has no attribution to report), and records
 * each in-app event logged in a list a test reads (loggedEvents).
 */
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();
    private static final List<Event> LOGGED = new ArrayList<>();
    private AppsFlyerConversionListener conversionListener;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Kept but never called, unlike the AppsFlyer SDK, which reports conversion data to it.
     */
    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        conversionListener = listener;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record(new Event(eventName, eventValues == null
                ? new HashMap<String, Object>() : new HashMap<>(eventValues)));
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
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }
}
