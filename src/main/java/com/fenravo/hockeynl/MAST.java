/*
 * Wraps a MASTAdView and reports each download to a MASTInterface. The constructor sets the size
 * limits, hides the view and starts the first download. The view then calls begin, then end or
 * error. error hides the view and records failure in adError. end shows the view and, after two
 * seconds, passes it to caller with success equal to !adError.
 */
package com.fenravo.hockeynl;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.MASTAdView.MASTAdView;
import com.MASTAdView.MASTAdViewCore;

public class MAST implements MASTAdViewCore.MASTOnAdDownload {
	
	private MASTInterface caller;
	
	public MASTAdView adView;
	
	/**
	 * The flag is volatile, so a write made in error is visible when end's delayed task reads it.
	 */
	private volatile boolean adError;
	
	public interface MASTInterface {
		public void setAdvertisement(View view, boolean success);
	}
	
	public MAST(Context context, MASTInterface caller, int site, int zone, int width, int height) {	
		
		// Screen metrics, used as the maximum ad width when none is given
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics myMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(myMetrics);
		
		this.caller = caller;	
		
		// Create the ad view
		this.adView = new MASTAdView(context, site, zone);
		adView.setOnAdDownload(this);
		adView.setUpdateTime(60);	
		adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
		adView.setMinSizeX(240);
		// A negative width means there is no limit other than the screen. For example, -1 on a
		// 480-pixel-wide display gives a maximum of 480.
		adView.setMaxSizeX(width < 0 ? myMetrics.widthPixels : width);
		adView.setMaxSizeY(height);
		adView.requestLayout();	
		adView.setVisibility(View.GONE);
					
		update();
		
	}
		
	public void update() {
		adError = false;
		adView.update();
	}

	@Override
	public void begin(MASTAdView ma) {
        Log.d(getClass().getSimpleName(), "Ad begin: "+ma);		
        // Each download starts clean, also the view's own 60-second refreshes that skip update().
        adError = false;
	}

	@Override
	public void end(MASTAdView ma) {
        Log.d(getClass().getSimpleName(), "Ad end: "+ma);				
        adView.setVisibility(View.VISIBLE);
        // new Handler() binds to the looper of the thread that calls end, so that thread must have
        // one. The two-second delay runs before caller hears the result.
        new Handler().postDelayed(new Runnable() {
            public void run() {	
                caller.setAdvertisement(adView, !adError);
            }
        }, 2000);
	}

	@Override
	public void error(MASTAdView ma, String err) {
        Log.e(getClass().getSimpleName(), err);
        // This stays true until the next update or begin clears it, so end reports failure for
        // this download.
        adError = true;
        adView.setVisibility(View.GONE);
	}

}
