// Stand-in for the Google Maps add-on for Android (com.google.android.maps, maps.jar), which no
// package registry serves: Overlay, the base of everything added to MapView.getOverlays().
package com.google.android.maps;

public abstract class Overlay {

    public Overlay() {
    }
}
