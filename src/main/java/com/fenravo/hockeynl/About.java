/*
 * Shows the about screen. It logs an analytics event and a page view, queues an ad request through
 * initMads, then inflates the layout, titles the header and hides the header's refresh and
 * live-score buttons.
 */
package com.fenravo.hockeynl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class About extends BaseActivity implements MADSInterface {

    private final static String LOGTAG = "About";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // tracker is only assigned in BaseActivity.onCreate, so this call must follow
        // super.onCreate.
        tracker.start(Constants.GOOGLE_UA_KEY, Constants.GOOGLE_DISPATCH_INTERVAL, this);
		tracker.trackEvent("Over deze applicatie","",null,-1);
  		tracker.trackPageView("/Over");
		// initMads only posts to the GUI handler, so the ad work starts after onCreate has
		// returned and the layout is set.
		initMads( "About", this,"YOUR_MADS_SECRET","YOUR_MADS_PUBLISHER_ID",this);

        setContentView(R.layout.about);

        TextView headerTitleTextView = (TextView) findViewById(R.id.header_title);
        headerTitleTextView.setText("Over deze applicatie");

        ImageButton btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        btn_refresh.setVisibility(View.GONE);
		Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
		btn_livescorebord.setVisibility(View.GONE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setAdvertisement(ImageButton advertisementButton) {
    }
}
