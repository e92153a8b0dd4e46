/*
 * Stand-in for the analytics service's tracker, which can't be had here. It sends nothing, so
 * the app's screens run as they would with it.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    /** Sets the app's version name and code. */
    public void a(String versionName, String versionCode) {
    }

    /** Opts out of tracking. */
    public void b(boolean optOut) {
    }

    /** Debug mode. */
    public void a(boolean debug) {
    }

    /** Starts a session with an account key and a dispatch interval in seconds. */
    public void a(String accountId, int dispatchPeriod, Context context) {
    }

    /** A page view. */
    public void a(String page) {
        trackPageView(page);
    }

    /** An event. */
    public void a(String category, String action, String label, int value) {
        trackEvent(category, action, label, value);
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void trackPageView(String page) {
    }

    /** Dispatches the pending hits: there is nowhere to send them. */
    public boolean b() {
        return true;
    }

    public void stop() {
    }
}
