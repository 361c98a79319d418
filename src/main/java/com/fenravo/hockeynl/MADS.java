/*
 * Fetches one ad through the Mads SDK when run and hands the result to a MADSInterface. run calls
 * requestAd and times the request in milliseconds. That duration is passed along with each later
 * image fetch. An image ad becomes a clickable ImageButton given to caller. A response with only a
 * transparent pixel triggers a fetch of the pixel URL, and text ads are not shown.
 */
package com.fenravo.hockeynl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.mads.sdk.AdRequest;
import com.mads.sdk.AdResponse;
import com.mads.sdk.ClickBehaviour;
import com.mads.sdk.MadsAdManager;

public class MADS implements Runnable {
	
	private static final String LOGTAG = "MADS";
	
	private final String SECRET;

	private final MADSInterface caller;

	private final String PUBLISHER_ID;
	
	private Activity activity;
	
	/**
	 * The same manager serves the ad request and the image and pixel fetches below.
	 */
	private MadsAdManager mam = new MadsAdManager();
	
	public MADS(MADSInterface caller, String SECRET, String PUBLISHER_ID, Activity activity) {
		this.SECRET = SECRET;
		this.caller = caller;
		this.PUBLISHER_ID = PUBLISHER_ID;
		this.activity = activity;
	}
	
	/**
	 * Asks for a "live" ad tied to the publisher id and secret, with location and device id turned
	 * off.
	 */
	public AdResponse requestAd() {  
		AdRequest adRequest = new AdRequest();
        adRequest.setPublisherId(PUBLISHER_ID);
        adRequest.setSecret(SECRET); 
        adRequest.setType("live");
        adRequest.setUseLocation(false);
        adRequest.setUseUdid(false);
        AdResponse adResponse = mam.requestAd(adRequest,activity); // <- where the Ad is requested. 
		return adResponse;
	}
	
	
	@Override
	public void run() {
		
		
        // The elapsed time of the ad request is reported back with the image fetch that follows.
        final long beforeRequestTimer = System.currentTimeMillis();
        AdResponse adResponse = requestAd();
        long afterRequestTimer = System.currentTimeMillis();
        int timeItTook = (int)(afterRequestTimer-beforeRequestTimer);

        // Image ads take priority. A pixel is fetched only when neither an image nor a text ad was
        // returned.
        if(adResponse.getImageAd()!=null) {
        	final ImageButton adButton = createImageAdButton(adResponse,timeItTook);
        	if (adButton != null) {
        		caller.setAdvertisement(adButton);
        	}
        } 
        else if (adResponse.getTextAd()==null && adResponse.getTransparentPixelAd()!=null)
        	requestTransparentPixel(adResponse,timeItTook);
		
	}
	
	private void requestTransparentPixel(final AdResponse adResponse, int timeItTook) {
        mam.requestImage(adResponse.getTransparentPixelAd().getPixelUrl(),timeItTook);
	}
	
	/**
	 * Builds a focusable button sized to the ad's declared width and height. If the bitmap fetch
	 * returns null, the button is still returned without an image.
	 */
	private ImageButton createImageAdButton(final AdResponse imageAdResponse, int timeItTook) {
		ImageButton adButton = new ImageButton(activity); 
        Bitmap bm = mam.requestImage(imageAdResponse.getImageAd().getUrl(), timeItTook);
        if (bm != null) {
        	adButton.setImageBitmap(bm);
        }
        adButton.setFocusable(true);

        int width = imageAdResponse.getImageAd().getDimension().getWidth();
        int height = imageAdResponse.getImageAd().getDimension().getHeight();
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
        width, height);
        // The top margin pushes the button 120 pixels down from the top of its parent.
        params.topMargin = 120;
        params.leftMargin = 0;
        adButton.setLayoutParams(params);
        adButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        executeClickBehaviour(imageAdResponse.getImageAd().getClickBehaviour());
                }
        });

        return adButton;
	}
	
	/**
	 * "httpclick" opens the ad URL in a viewer, "click2call" opens the dialer with the number
	 * filled in, and any other type is ignored.
	 */
	private void executeClickBehaviour(ClickBehaviour clickBehaviour) {
		String clickType = clickBehaviour.getType();
		if (clickType.equals("httpclick")) {
		   Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickBehaviour.getUrl()));
		   activity.startActivity(myIntent);
		} else if (clickType.equals("click2call")) {
		   Uri callUri = Uri.parse(clickBehaviour.getProtocolWithUrl());
		   Intent i = new Intent(Intent.ACTION_DIAL, callUri);
		   activity.startActivity(i);
		}
	}
	
	/**
	 * Returns a fixed text and does not depend on the ad state.
	 */
	public String getDescription() {
        return "MadsAndroidSDKDemo, a demo of the Mads Android advertisement SDK";
	}

}
