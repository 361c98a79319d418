// Stand-in for the Google Analytics for Android SDK (v1, libGoogleAnalytics.jar), which no package
// registry serves: GoogleAnalyticsTracker with the members the app calls. Nothing is sent anywhere;
// calls are only logged.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {
    }

    /** One shared tracker, as the app's activities expect. */
    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    /** Starts a session for the given account id and dispatch period (seconds); only logged. */
    public void start(String accountId, int dispatchPeriod, Context context) {
        // The real tracker stores hits through context. Here context is ignored.
        Log.d(TAG, "start " + accountId + " dispatch=" + dispatchPeriod);
    }

    /** Records an event; only logged. */
    public void trackEvent(String category, String action, String label, int value) {
        Log.d(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
    }

    /** Records a page view; only logged. */
    public void trackPageView(String pageUrl) {
        Log.d(TAG, "pageView " + pageUrl);
    }
}
