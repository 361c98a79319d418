// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// a transparent tracking-pixel ad in an AdResponse: only its pixel URL.
package com.mads.sdk;

public class TransparentPixelAd {

    private final String pixelUrl;

    public TransparentPixelAd(String pixelUrl) {
        this.pixelUrl = pixelUrl;
    }

    public String getPixelUrl() {
        return pixelUrl;
    }
}
