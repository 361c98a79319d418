// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// the pixel size of an image ad.
package com.mads.sdk;

public class Dimension {

    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
