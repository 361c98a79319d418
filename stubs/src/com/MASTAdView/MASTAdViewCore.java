// Stand-in for the mOcean MAST (Mobile Ad Serving Technology) Android SDK, which no package
// registry serves: MASTAdViewCore, the base of MASTAdView, holding the ad settings the app sets and
// the MASTOnAdDownload listener. There is no ad server: update() reports begin, then error.
package com.MASTAdView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public abstract class MASTAdViewCore extends View {

    /** Told when an ad download starts, ends, or fails. */
    public interface MASTOnAdDownload {
        void begin(MASTAdView sender);

        void end(MASTAdView sender);

        void error(MASTAdView sender, String error);
    }

    private static final String TAG = "MASTAdView";

    /** The message update() reports through MASTOnAdDownload.error. */
    public static final String NO_AD_SERVER = "no ad server";

    private MASTOnAdDownload onAdDownload;
    private int site;
    private int zone;
    private int updateTime;
    private int minSizeX;
    private int maxSizeX;
    private int minSizeY;
    private int maxSizeY;
    private String injectionHeaderCode;

    public MASTAdViewCore(Context context) {
        super(context);
    }

    public MASTAdViewCore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MASTAdViewCore(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MASTAdViewCore(Context context, int site, int zone) {
        super(context);
        this.site = site;
        this.zone = zone;
    }

    /**
     * Would load an ad; with no ad server it tells the listener begin, then error with
     * {@link #NO_AD_SERVER}, both at once on the calling thread.
     */
    public void update() {
        Log.d(TAG, "update: no ad server (site " + site + ", zone " + zone + ")");
        MASTOnAdDownload listener = onAdDownload;
        if (listener != null) {
            // Here begin and error both reach the listener before update() returns. The real SDK
            // downloads ads in the background, so its callbacks come later.
            MASTAdView self = (MASTAdView) this;
            listener.begin(self);
            listener.error(self, NO_AD_SERVER);
        }
    }

    public void setOnAdDownload(MASTOnAdDownload onAdDownload) {
        this.onAdDownload = onAdDownload;
    }

    public MASTOnAdDownload getOnAdDownload() {
        return onAdDownload;
    }

    public int getSite() {
        return site;
    }

    public int getZone() {
        return zone;
    }

    /** Refresh period in seconds; stored only, nothing refreshes. */
    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }

    public int getUpdateTime() {
        return updateTime;
    }

    public void setMinSizeX(int minSizeX) {
        this.minSizeX = minSizeX;
    }

    public int getMinSizeX() {
        return minSizeX;
    }

    public void setMaxSizeX(int maxSizeX) {
        this.maxSizeX = maxSizeX;
    }

    public int getMaxSizeX() {
        return maxSizeX;
    }

    public void setMinSizeY(int minSizeY) {
        this.minSizeY = minSizeY;
    }

    public int getMinSizeY() {
        return minSizeY;
    }

    public void setMaxSizeY(int maxSizeY) {
        this.maxSizeY = maxSizeY;
    }

    public int getMaxSizeY() {
        return maxSizeY;
    }

    /** HTML put in front of each ad; stored only. */
    public void setInjectionHeaderCode(String injectionHeaderCode) {
        this.injectionHeaderCode = injectionHeaderCode;
    }

    public String getInjectionHeaderCode() {
        return injectionHeaderCode;
    }
}
