/*
 * Stand-in for the AppsFlyer SDK's AFInAppEventType (the AppsFlyer SDK is not served here): the
 * in-app event names the project logs.
 */
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
