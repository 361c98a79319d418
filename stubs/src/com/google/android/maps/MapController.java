// Stand-in for the Google Maps add-on for Android (com.google.android.maps, maps.jar), which no
// package registry serves: MapController, which keeps a MapView's center and zoom level.
package com.google.android.maps;

public class MapController {

    /** Zoom level before any setZoom call. */
    public static final int DEFAULT_ZOOM = 1;

    private GeoPoint center;
    private int zoom = DEFAULT_ZOOM;

    MapController() {
    }

    public void setCenter(GeoPoint point) {
        center = point;
    }

    /** Stores the zoom level and returns it. */
    public int setZoom(int zoomLevel) {
        // Unclamped here; the Maps add-on clamps the zoom level to 1..21.
        zoom = zoomLevel;
        return zoom;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public int getZoom() {
        return zoom;
    }
}
