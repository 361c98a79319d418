// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// an image ad in an AdResponse: its image URL, size and click behaviour.
package com.mads.sdk;

public class ImageAd {

    private final String url;
    private final Dimension dimension;
    private final ClickBehaviour clickBehaviour;

    public ImageAd(String url, Dimension dimension, ClickBehaviour clickBehaviour) {
        this.url = url;
        this.dimension = dimension;
        this.clickBehaviour = clickBehaviour;
    }

    public String getUrl() {
        return url;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public ClickBehaviour getClickBehaviour() {
        return clickBehaviour;
    }
}
