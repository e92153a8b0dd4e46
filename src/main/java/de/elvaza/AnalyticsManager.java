package de.elvaza;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AnalyticsManager {

    private static com.google.android.apps.analytics.j tracker = null;

    public synchronized static com.google.android.apps.analytics.j getTracker(Context context) {
        if (tracker != null) {
            return tracker;
        } else {
            SharedPreferences prefs = AppUtils.getDefaultPreferences(context);
            tracker = com.google.android.apps.analytics.j.a();
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String version = pInfo.versionName;
                String versionCode = Integer.toString(pInfo.versionCode);
                tracker.a(version, versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // we just don't register the version then
            }
            tracker.b(!prefs.getBoolean(context.getString(R.string.prefkey_analytics_activated), true));
            tracker.a(false);
            tracker.a(
                    context.getString(R.string.google_analytics_key),
                    Integer.parseInt(context.getString(R.string.google_analytics_dispatch_interval)),
                    context);
            return tracker;
        }
    }
}
