/*
 * Stand-in for the analytics service's tracker, which can't be had here. It sends nothing, so
 * the app's screens run as they would with it.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    /** The tracker. */
    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public void setProductVersion(String versionName, String versionCode) {
    }

    /** With dry run on, nothing is sent: the app's opt-out. */
    public void setDryRun(boolean dryRun) {
    }

    public void setDebug(boolean debug) {
    }

    /** Starts a session with an account key and a dispatch interval in seconds. */
    public void start(String accountId, int dispatchPeriod, Context context) {
    }

    public void trackEvent(String category, String action, String label, int value) {
    }

    public void trackPageView(String page) {
    }

    /** Dispatches the pending hits: there is nowhere to send them. */
    public boolean dispatch() {
        return true;
    }

    public void stop() {
    }
}
