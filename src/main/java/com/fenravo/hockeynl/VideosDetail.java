/*
 * Shows one video's details, taken from the launching intent's extras or from saved state after
 * recreation, and loads its thumbnail through a task posted to the inherited GUI thread handler.
 * onCreate fills the fields, binds them to the views and starts the image load.
 * onSaveInstanceState and onRestoreInstanceState write and read the same eight keys so that the
 * video survives recreation. Tapping the thumbnail opens the stored link in an external viewer.
 */
package com.fenravo.hockeynl;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravo.hockeynl.utils.ImageThreadLoader;

import java.net.MalformedURLException;

public class VideosDetail extends BaseActivity implements View.OnClickListener{
	
	private static final String LOGTAG = "VideosDetail";
	// voor de single video
	private String title;
	private String description;
	private String date;
	private String image;
	private String link;
	private String rating;
	private String views;
	private String duration;
	private ProgressBar loader;
	private ImageThreadLoader imageLoader;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        setContentView(R.layout.videos_detail);
        loader = (ProgressBar) findViewById(R.id.progressbar);
      
        // check if the activity is resumed
        if(savedInstanceState != null) {  
        	title = savedInstanceState.getString("title");
        	description = savedInstanceState.getString("description");
        	date = savedInstanceState.getString("date");
        	image = savedInstanceState.getString("image");
        	link = savedInstanceState.getString("link");
        	rating = savedInstanceState.getString("rating");
        	views = savedInstanceState.getString("views");
        	duration = savedInstanceState.getString("duration");
        } else {
    		Bundle extras = getIntent().getExtras();         
        	title = extras.getString("title");
        	description = extras.getString("description");
        	date  = extras.getString("date");
        	image = extras.getString("image");
        	link = extras.getString("link");
        	rating = extras.getString("rating");
        	views = extras.getString("views");
        	duration = extras.getString("duration");
        }
        tracker.trackEvent("Video", "Detail", title, -1);
        tracker.trackPageView("/Videos/" + title);        
        TextView titleHeader = (TextView) findViewById(R.id.header_title);
        titleHeader.setText("Video detail");
        
        // Spaces in the url have to be encoded
        image =image.replace(" ", "%20");

        TextView textviewTitle = (TextView) findViewById(R.id.title);
        textviewTitle.setText(this.title);
        TextView textviewDescription = (TextView) findViewById(R.id.description);
    	// The description is parsed as HTML, so markup in it is rendered rather than shown as
    	// text.
    	textviewDescription.setText(Html.fromHtml(description));
        TextView textviewDate = (TextView) findViewById(R.id.date);
        textviewDate.setText(this.date);
        TextView textviewViews = (TextView) findViewById(R.id.views);
        textviewViews.setText("Keer bekeken: " + views);
        TextView textviewTime = (TextView) findViewById(R.id.time);
        textviewTime.setText("Tijd: " + duration);
        ImageButton buttonRefresh= (ImageButton) findViewById(R.id.btn_refresh);
        buttonRefresh.setVisibility(View.GONE);
        Button btnLiveScorebord= (Button) findViewById(R.id.btn_livescorebord);
        btnLiveScorebord.setVisibility(View.GONE);
        ImageView imageRating= (ImageView) findViewById(R.id.rating);


        // The rating is matched as exact text in half-star steps from "0" to "5"; any other
        // string, such as "2.50", leaves the ImageView with whatever its layout sets.
        if (rating.equalsIgnoreCase("0"))
        	imageRating.setImageResource(R.drawable.star_0);
        else if (rating.equalsIgnoreCase("0.5"))
        	imageRating.setImageResource(R.drawable.star_05);
        else if (rating.equalsIgnoreCase("1"))
        	imageRating.setImageResource(R.drawable.star_1);
        else if (rating.equalsIgnoreCase("1.5"))
        	imageRating.setImageResource(R.drawable.star_15);
        else if (rating.equalsIgnoreCase("2"))
        	imageRating.setImageResource(R.drawable.star_2);
        else if (rating.equalsIgnoreCase("2.5"))
        	imageRating.setImageResource(R.drawable.star_25);
        else if (rating.equalsIgnoreCase("3"))
        	imageRating.setImageResource(R.drawable.star_3);
        else if (rating.equalsIgnoreCase("3.5"))
        	imageRating.setImageResource(R.drawable.star_35);
        else if (rating.equalsIgnoreCase("4"))
        	imageRating.setImageResource(R.drawable.star_4);
        else if (rating.equalsIgnoreCase("4.5"))
        	imageRating.setImageResource(R.drawable.star_45);
        else if (rating.equalsIgnoreCase("5"))
        	imageRating.setImageResource(R.drawable.star_5);
        
        // The loader has to exist before initThreading posts the task, because the task's run
        // method calls loadImage on it.
        imageLoader = new ImageThreadLoader(getBaseContext());
        this.initThreading();
        
        // Onclick listeners
        ImageButton movieButton = (ImageButton) findViewById(R.id.btn_video_image);
    
        movieButton.setOnClickListener(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	/**
	 * Only the thumbnail button registers this listener, so any click opens the link with
	 * ACTION_VIEW.
	 */
	public void onClick(View v) {
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(link)));
		
	}
	
    // Load de image
    private void initThreading() {
    	// The progress bar becomes visible here, and the posted task hides it again after
    	// loadImage returns.
    	loader.setVisibility(View.VISIBLE);
    	updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {				
			public void run() {
				Bitmap bitmap = null;
				final ImageButton imageView = (ImageButton) findViewById(R.id.btn_video_image);
		   		try {
					// A non-null return is applied at once below; the listener also sets the
					// bitmap when imageLoaded is called, so either path fills the button. If the
					// URL is malformed, bitmap stays null and the button keeps its layout image.
					bitmap = imageLoader.loadImage(image,
								new ImageThreadLoader.ImageLoadedListener() {
									public void imageLoaded(Bitmap imageBitmap) {
										imageView.setImageBitmap(imageBitmap);
								}
		   			});
		   		} catch (MalformedURLException e) {
		   		}
		   		if (bitmap != null)
					imageView.setImageBitmap(bitmap);

				loader.setVisibility(View.GONE);
			}
		};

		// Post the download task to the gui thread
		guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {

	    // just have to save the values
		outState.putString("title", title);
		outState.putString("description", description);
		outState.putString("date", date);
		outState.putString("image", image);
		outState.putString("link", link);
		outState.putString("rating", rating);
		outState.putString("views", views);
		outState.putString("duration", duration);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle inState) {
		// Android calls this after onCreate, which has already read the same values from the
		// bundle and bound them to the views, so these assignments leave the screen unchanged.
		super.onRestoreInstanceState(inState);
	    // restore settings drawn in onSaveInstanceState() call
		title = inState.getString("title");
		description = inState.getString("description");
		date = inState.getString("date");
		image = inState.getString("image");
		rating = inState.getString("rating");
		views = inState.getString("views");
		duration = inState.getString("duration");
		link = inState.getString("link");
	}
	
}
