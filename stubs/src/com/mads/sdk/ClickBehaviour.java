// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// ClickBehaviour, what a click on an image ad does: its type ("httpclick", "click2call", ...), URL
// and the URL with its protocol (e.g. "tel:...").
package com.mads.sdk;

public class ClickBehaviour {

    private final String type;
    private final String url;
    private final String protocolWithUrl;

    public ClickBehaviour(String type, String url, String protocolWithUrl) {
        this.type = type;
        this.url = url;
        this.protocolWithUrl = protocolWithUrl;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getProtocolWithUrl() {
        return protocolWithUrl;
    }
}
