// Stand-in for the mOcean MAST (Mobile Ad Serving Technology) Android SDK, which no package
// registry serves: MASTAdView, the ad view layouts inflate and MAST.java creates for a site and
// zone. It never shows an ad; see MASTAdViewCore.update().
package com.MASTAdView;

import android.content.Context;
import android.util.AttributeSet;

public class MASTAdView extends MASTAdViewCore {

    public MASTAdView(Context context) {
        super(context);
    }

    public MASTAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MASTAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MASTAdView(Context context, int site, int zone) {
        super(context, site, zone);
    }
}
