// Stand-in for the Mads (mobile ad server) Android SDK, which no package registry serves:
// AdRequest, the request settings MADS.java fills in. The values are only stored.
package com.mads.sdk;

public class AdRequest {

    private String publisherId;
    private String secret;
    private String type;
    private boolean useLocation;
    private boolean useUdid;

    public AdRequest() {
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setUseLocation(boolean useLocation) {
        this.useLocation = useLocation;
    }

    public boolean getUseLocation() {
        return useLocation;
    }

    public void setUseUdid(boolean useUdid) {
        this.useUdid = useUdid;
    }

    public boolean getUseUdid() {
        return useUdid;
    }
}
