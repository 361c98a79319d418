// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// a text ad in an AdResponse. MADS.java only checks whether one is present.
package com.mads.sdk;

public class TextAd {

    private final String text;

    public TextAd(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
