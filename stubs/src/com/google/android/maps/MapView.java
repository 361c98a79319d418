// Stand-in for the Google Maps add-on for Android (com.google.android.maps, maps.jar), which no
// package registry serves: MapView. Nothing is drawn: it only keeps its
// overlays, its zoom-controls setting and (through its MapController) its center and zoom level.
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final MapController controller = new MapController();
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private boolean builtInZoomControls;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    /** The live, changeable list of overlays. */
    public List<Overlay> getOverlays() {
        return overlays;
    }

    public void setBuiltInZoomControls(boolean on) {
        builtInZoomControls = on;
    }

    public boolean isBuiltInZoomControls() {
        return builtInZoomControls;
    }

    /** The center last set through the controller, or null if none was set. */
    public GeoPoint getMapCenter() {
        return controller.getCenter();
    }

    /** The zoom level last set through the controller. */
    public int getZoomLevel() {
        return controller.getZoom();
    }
}
