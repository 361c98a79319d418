// Stand-in for the Google Maps add-on for Android (com.google.android.maps, maps.jar), which no
// package registry serves: ItemizedOverlay, an overlay of items a subclass
// creates on populate().
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    /**
     * Kept but never drawn; the Maps add-on draws it for items without their own marker.
     */
    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Creates item i; called by populate() for every index below size(). */
    protected abstract Item createItem(int i);

    /** The number of items populate() creates. */
    public abstract int size();

    /** Replaces the kept items with createItem(0) .. createItem(size() - 1). */
    protected final void populate() {
        items.clear();
        int n = size();
        for (int i = 0; i < n; i++) {
            items.add(createItem(i));
        }
    }

    /** Item i as kept by the last populate(). */
    public Item getItem(int position) {
        return items.get(position);
    }

    /**
     * Sets the drawable's bounds so its bottom center sits on the point, and returns it (null
     * stays null).
     */
    protected static Drawable boundCenterBottom(Drawable balloon) {
        if (balloon != null) {
            int w = balloon.getIntrinsicWidth();
            int h = balloon.getIntrinsicHeight();
            balloon.setBounds(-w / 2, -h, w - w / 2, 0);
        }
        return balloon;
    }
}
