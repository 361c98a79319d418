// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// AdResponse, the answer to an ad request. MadsAdManager's answers carry no ad, so all getters
// return null unless a test builds a response with an ad itself.
package com.mads.sdk;

public class AdResponse {

    private final ImageAd imageAd;
    private final TextAd textAd;
    private final TransparentPixelAd transparentPixelAd;

    /** A response without any ad. */
    public AdResponse() {
        this(null, null, null);
    }

    public AdResponse(ImageAd imageAd, TextAd textAd, TransparentPixelAd transparentPixelAd) {
        this.imageAd = imageAd;
        this.textAd = textAd;
        this.transparentPixelAd = transparentPixelAd;
    }

    public ImageAd getImageAd() {
        return imageAd;
    }

    public TextAd getTextAd() {
        return textAd;
    }

    public TransparentPixelAd getTransparentPixelAd() {
        return transparentPixelAd;
    }
}
