/*
 * Stand-in for the analytics service's tracker under the name the app creates it by; see
 * GoogleAnalyticsTracker. It sends nothing.
 */
package com.google.android.apps.analytics;

public class j extends GoogleAnalyticsTracker {

    private static final j INSTANCE = new j();

    /** The tracker. */
    public static j a() {
        return INSTANCE;
    }
}
