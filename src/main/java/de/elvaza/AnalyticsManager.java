/*
 * Lazily builds one shared analytics tracker on the first call and returns that same instance on
 * every later call; because the method is synchronized, concurrent first calls cannot configure it
 * twice. Setup records the app version when the package lookup succeeds, switches to dry run when
 * the user's analytics preference is off, and starts dispatching with the key and interval taken
 * from string resources.
 */
package de.elvaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class AnalyticsManager {

    private static GoogleAnalyticsTracker tracker = null;

    public synchronized static GoogleAnalyticsTracker getTracker(Context context) {
        if (tracker != null) {
            return tracker;
        } else {
            SharedPreferences prefs = AppUtils.getDefaultPreferences(context);
            tracker = GoogleAnalyticsTracker.getInstance();
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                String versionCode = Integer.toString(pInfo.versionCode);
                tracker.setProductVersion(version, versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // we just don't register the version then
            }
            // The preference defaults to true, so the tracker stays live unless the user switched
            // analytics off.
            tracker.setDryRun(!prefs.getBoolean(context.getString(R.string.prefkey_analytics_activated), true));
            tracker.setDebug(false);
            // The dispatch interval resource must hold an integer, or parseInt throws.
            tracker.start(
                    context.getString(R.string.google_analytics_key),
                    Integer.parseInt(context.getString(R.string.google_analytics_dispatch_interval)),
                    context);
            return tracker;
        }
    }
}
