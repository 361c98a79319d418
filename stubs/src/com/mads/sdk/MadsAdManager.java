// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// MadsAdManager, the entry point MADS.java uses. No ad server is contacted: every request answers
// an AdResponse without any ad, and no image is ever fetched.
package com.mads.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

public class MadsAdManager {

    private static final String TAG = "MadsAdManager";

    public MadsAdManager() {
    }

    /** Answers a response holding no image, text or transparent-pixel ad. */
    public AdResponse requestAd(AdRequest request, Activity activity) {
        Log.d(TAG, "requestAd: no ad server, answering no ad");
        return new AdResponse();
    }

    /**
     * Would fetch an ad image (or hit a tracking pixel) and report the request duration; here
     * nothing is fetched and null is returned.
     */
    public Bitmap requestImage(String url, int requestDurationMillis) {
        Log.d(TAG, "requestImage " + url + ": no ad server");
        return null;
    }
}
