// Stand-in for the Google Maps add-on for Android (com.google.android.maps, maps.jar), which no
// package registry serves: MapActivity, the base of activities that show a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    /** Whether the activity shows route information. */
    protected abstract boolean isRouteDisplayed();
}
