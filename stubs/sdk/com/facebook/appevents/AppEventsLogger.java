/*
 * Stand-in for the Facebook SDK's app events (AppEventsLogger; the Facebook SDK is not served
 * here): sends nothing, and records each event logged in a list a test reads (loggedEvents) and
 * whether the app was activated.
 */
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    private static final List<Event> LOGGED = new ArrayList<>();
    private static boolean appActivated;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Application application) {
        appActivated = true;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(new Event(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
    }

    /** Logged as the purchase event, with the amount and currency among its parameters. */
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle values = parameters == null ? new Bundle() : new Bundle(parameters);
        values.putDouble("_valueToSum", purchaseAmount.doubleValue());
        values.putString("fb_currency", currency.getCurrencyCode());
        record(new Event("fb_mobile_purchase", values));
    }

    private static synchronized void record(Event event) {
        LOGGED.add(event);
    }

    /** Test hook: the events logged so far, oldest first. */
    public static synchronized List<Event> loggedEvents() {
        return new ArrayList<>(LOGGED);
    }

    /** Test hook: whether activateApp was called. */
    public static synchronized boolean isAppActivated() {
        return appActivated;
    }

    /** Test hook: forgets the events and the activation. */
    public static synchronized void reset() {
        LOGGED.clear();
        appActivated = false;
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
