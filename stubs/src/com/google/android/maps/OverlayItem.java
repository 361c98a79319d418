// Stand-in for the Google Maps add-on for Android (com.google.android.maps, maps.jar), which no
// package registry serves: OverlayItem, one marked point with a title and snippet.
package com.google.android.maps;

public class OverlayItem {

    private final GeoPoint point;
    private final String title;
    private final String snippet;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
