/*
 * Shows the details of one club. onCreate takes the club's identifier and name from saved state or
 * intent extras, reads the rest of its row from the local database, fills the address and tenue
 * text, and wires three buttons. The club logo is then fetched through ImageThreadLoader on the
 * guiThread handler while a spinner shows. Taps open the club website in a browser, a GoogleMaps
 * screen with coordinates, name and address, or a phone call. Only identifier and clubname are
 * kept across recreation; onCreate reads the other fields from the database again each time.
 */
package com.fenravo.hockeynl.standenmotor;

import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravo.hockeynl.BaseActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.utils.DatabaseHelper;
import com.fenravo.hockeynl.utils.ImageThreadLoader;

import java.io.IOException;
import java.net.MalformedURLException;

public class ClubInfo extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Bundle keys shared by the incoming intent extras and the saved instance state, so both
	 * sources are read the same way.
	 */
	private static final String KEY_IDENTIFIER = "identifier";
	private static final String KEY_CLUBNAME = "clubname";
	
	private String identifier;
	private String clubname;
	
	private String address;
	private String park;
	private String street;
	private String zipcode_city;
	private String coordinates;
	private String tenue;
	private String phone;
	private String website;
	
	private DatabaseHelper dbHelper;
	private ImageThreadLoader imageLoader;
	private ProgressBar loader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
		setContentView(R.layout.standenmotor_clubinfo);
		this.loader = (ProgressBar)findViewById(R.id.progressbar);
		TextView headertitle = (TextView)findViewById(R.id.header_title);		
		headertitle.setText("Club info");
		
		// Hide the refresh button and livescorebord button in the toolbar header
		ImageButton button_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		button_refresh.setVisibility(View.GONE);
		Button button_livescorebord = (Button)findViewById(R.id.btn_livescorebord);
		button_livescorebord.setVisibility(View.GONE);
		
		// A recreated activity takes both values from the saved bundle. A first start reads the
		// extras, which must then be present, since getExtras returns null when there are none.
		if (savedInstanceState != null) {	
			this.identifier = savedInstanceState.getString(KEY_IDENTIFIER);
			this.clubname = savedInstanceState.getString(KEY_CLUBNAME);
		} else {
			final Bundle extras = getIntent().getExtras();
			this.identifier = extras.getString(KEY_IDENTIFIER);
			this.clubname = extras.getString(KEY_CLUBNAME);
		}
		
		tracker.trackEvent("Club info", clubname, null, -1);
		tracker.trackPageView("/ClubInfo/" + clubname);
		
		this.dbHelper = new DatabaseHelper(this);
		try {
			// createDataBase must succeed before openDataBase; an IOException stops the activity
			// with an Error rather than letting it run on without data.
			this.dbHelper.createDataBase();
	 	} catch (IOException ioe) {
	 		throw new Error("Unable to create database");
	 	}
	 	try {
	 		this.dbHelper.openDataBase();
	 	} catch(SQLException sqle) {
	 		throw sqle;
	 	}
		
		Cursor infoCursor = dbHelper.getClubInfo(identifier);
		// identifier must match a club row: with no row, moveToFirst returns false and reading
		// column 3 throws. Columns 3 to 9 hold park, street, zipcode and city, coordinates, tenue,
		// phone and website, in that order.
		infoCursor.moveToFirst();
		this.park = infoCursor.getString(3);
		this.street = infoCursor.getString(4);
		this.zipcode_city = infoCursor.getString(5);
		this.coordinates = infoCursor.getString(6);
		this.tenue = infoCursor.getString(7);
		this.phone = infoCursor.getString(8);
		this.website = infoCursor.getString(9);
		// Every value needed later has been copied into fields, so the cursor and the database can
		// be closed straight away.
		infoCursor.close();
		this.dbHelper.close();
		
		TextView address_view = (TextView)findViewById(R.id.address);
		// Four lines: club name, park, street, then zipcode and city. The same text is passed on
		// to the map screen.
		this.address = this.clubname + "\n" + this.park + "\n" + this.street + "\n" + this.zipcode_city;
		address_view.setText(this.address);
		
		TextView tenue_textview = (TextView)findViewById(R.id.tenue);
		tenue_textview.setText("Tenue:\n" + this.tenue);
		
		View callButton = this.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		
		View clubsiteButton = this.findViewById(R.id.clubsite_button);
		clubsiteButton.setOnClickListener(this);
		
		View googlemapsButton = this.findViewById(R.id.googlemaps_button);
		googlemapsButton.setOnClickListener(this);
		
		this.imageLoader = new ImageThreadLoader(getBaseContext());
		
		initThreading();
	}
	
	private void initThreading() {		
		// Show the loading spinner
		this.loader.setVisibility(View.VISIBLE);
				
		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			@Override
			public void run() {
				
				final ImageView imageView = (ImageView)findViewById(R.id.artwork);
				Bitmap bitmap = null;

				try {
					// The logo address is built from the club identifier. A non-null return is
					// shown at once, and the listener also sets the image when it is called with a
					// bitmap.
					bitmap = imageLoader.loadImage("http://m.sportsite.example/images/clublogos/" + identifier + ".png", new ImageThreadLoader.ImageLoadedListener() {
	                  	public void imageLoaded(Bitmap imageBitmap) {
	                  		imageView.setImageBitmap(imageBitmap);
	                  	}
					});
				} catch (MalformedURLException e) {					
					
				}

				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}			
    		
				// Remove the loading spinner
				loader.setVisibility(View.GONE);
            }
        };
        
        // Update the GUI
        guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
        // Posting makes the logo load run on the guiThread handler after onCreate has returned,
        // not inside onCreate.
        guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
	}
	
	@Override
	public void onClick(View v) {		
		switch(v.getId()) {
			case R.id.clubsite_button:
				// Open the website
				Uri uri = Uri.parse(this.website);
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
				break;
			case R.id.googlemaps_button:
				// Start Google Maps
				Intent googlemaps = new Intent(this, GoogleMaps.class);
				googlemaps.putExtra("coordinates", coordinates);
				googlemaps.putExtra("clubname", clubname);
				googlemaps.putExtra("address", address);
				startActivity(googlemaps);
				break;
			case R.id.call_button:
				// The stored number becomes the scheme-specific part of a tel: URI. ACTION_CALL
				// dials directly, which requires the CALL_PHONE permission.
				Uri phoneUri = Uri.fromParts("tel", this.phone, null);
				Intent callIntent = new Intent(Intent.ACTION_CALL, phoneUri);
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
				break;
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only these two values are saved; onCreate rebuilds everything else from the database
		// using identifier.
		savedInstanceState.putString(KEY_IDENTIFIER, this.identifier);
		savedInstanceState.putString(KEY_CLUBNAME, this.clubname);
		super.onSaveInstanceState(savedInstanceState);
	}
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate has already read the same keys from this bundle, so this only sets the same
		// values again.
		this.identifier = savedInstanceState.getString(KEY_IDENTIFIER);
		this.clubname = savedInstanceState.getString(KEY_CLUBNAME);
	}

}
