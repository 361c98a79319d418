// Stand-in for Google Play services (com.google.android.gms), which no package registry serves:
// GooglePlayServicesUtil as ListController calls it. Play services always count as available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    /** The status meaning "available and up to date". */
    public static final int SUCCESS = 0;

    private GooglePlayServicesUtil() {
    }

    /** Always {@link #SUCCESS}: the stand-in has nothing to be missing or outdated. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    /** Every status but {@link #SUCCESS} counts as one the user could fix. */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != SUCCESS;
    }

    /** A plain dialog naming the status, with an OK button that just closes it. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Never null here; Play services returns null for errors the user cannot resolve.
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services are not available (status " + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
