/*
 * Lists the clubs stored in the local database, optionally narrowed by a search query, and
 * refreshes that table from a downloaded JSON file. onCreate opens the database, then either shows
 * the stored clubs at once or, when none are stored, starts a download; the refresh button also
 * starts one, with a progress dialog. The download reports back through setFile or errorDownload,
 * which replace the club table in one transaction and then hand a status string to updateList on
 * the guiThread handler. From that string updateList shows an error text, shows an empty text,
 * leaves the list as it is, or re-queries the database and rebuilds the adapter. A tapped row
 * opens Teams with the club's identifier and name.
 */
package com.fenravo.hockeynl.standenmotor;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravo.hockeynl.BaseMenuListActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.DownloadFile;
import com.fenravo.hockeynl.DownloadListInterface;
import com.fenravo.hockeynl.MADSInterface;
import com.fenravo.hockeynl.MAST;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.utils.DatabaseHelper;
import com.fenravo.hockeynl.widgets.ClubsDBAdapter;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clubs extends BaseMenuListActivity implements MAST.MASTInterface, MADSInterface, DownloadListInterface, View.OnClickListener {
		
	private static final String LOGTAG = "Clubs";	
	static final String[] ALPHABET = new String[] { "A", "B", "C", "D", "E", "F",
    	"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", 
    	"T", "U", "V", "W", "X", "Y", "Z"};
	/**
	 * FROM columns map position by position onto TO views: name goes to the short-name view and
	 * long_name to the long-name view.
	 */
	private static String[] FROM = { "name", "long_name" };
	private static int[] TO = { R.id.club_shortname, R.id.club_longname };
	
	private DatabaseHelper dbHelper;
	private ListView list;
	private ProgressBar loader;
	private ImageButton btn_refresh;
	private TextView emptyView;
	private ProgressDialog m_ProgressDialog = null;
	private String searchKeywords;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
		setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		
		// Get the intent, verify the action and get the query
		Intent queryIntent = getIntent();
		// A search intent carries the query, which is saved as a recent suggestion and later
		// filters getClubs. Any other start uses an empty query.
		if (Intent.ACTION_SEARCH.equals(queryIntent.getAction())) {
			searchKeywords = queryIntent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
		            Constants.AUTHORITY,
		            SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
		            suggestions.saveRecentQuery(searchKeywords, null);
		    final Bundle appData = queryIntent.getBundleExtra(SearchManager.APP_DATA);
		    if (appData != null) {
		        String demoKey = appData.getString("demo_key");
		    }
		} else {
			this.searchKeywords = "";
		}
		
		setContentView(R.layout.standenmotor_clubs);
		TextView headertitle = (TextView)findViewById(R.id.header_title);		
		headertitle.setText("Selecteer je club");
		this.list = getListView();
		this.loader = (ProgressBar)findViewById(R.id.progressbar);
		this.btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		this.btn_refresh.setOnClickListener(this);
		
		this.emptyView = (TextView)findViewById(android.R.id.empty);
		// Hide the livescorebord button in the toolbar header
		Button button_livescorebord = (Button)findViewById(R.id.btn_livescorebord);
		button_livescorebord.setVisibility(View.GONE);
		
		// Initialize the database adapter
       	this.dbHelper = new DatabaseHelper(this);
       	// The database must be created and opened before countClubs or any query can run; if
       	// creation fails, the activity stops with an Error.
       	try {
	 		dbHelper.createDataBase();
	 	} catch (IOException ioe) {
	 		throw new Error("Unable to create database");
	 	}
	 	try {
	 		dbHelper.openDataBase();
	 	} catch(SQLException sqle) {
	 		throw sqle;
	 	}
	 	
	 	tracker.trackEvent("Club zoeken", "", null, -1);
	 	tracker.trackPageView("/ClubZoeken");
	 	
	 	initMads("Clubs", this, "0000000000000000", "0000000000", (this));
	 	
	 	// Check if there are clubs available in the database, otherwise download the clubs
	 	if(dbHelper.countClubs() == 0) {
	 		initThreading();
	 	} else {
			// Any non-empty string that is not a status marker makes updateList query the
			// database, so this text only selects that branch.
			updateList("dummydata");
		}
    }
	
	@Override
	protected void onDestroy() {
		// Closed here, not after the query, because the adapter's cursor comes from this database
		// while the list is on screen.
		dbHelper.close();
		super.onDestroy();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.btn_clubs);
		// Hides the btn_clubs menu item on this screen; returning true still lets the menu appear.
		searchItem.setVisible(false);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(btn_refresh)) {
			// updateList dismisses this dialog, whichever result the download ends with.
			this.m_ProgressDialog = ProgressDialog.show(this, "Bijwerken clubs", "Dit kan even duren ...", true);
			initThreading();
		}
	}
	
	private void initThreading() {

		this.emptyView.setText(R.string.loading);
		// Show the loading spinner
		this.loader.setVisibility(View.VISIBLE);
		this.btn_refresh.setVisibility(View.GONE);
		
		
		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			@Override
			public void run() {
				
				// A download still pending from an earlier start is cancelled before a new one is
				// submitted, so only one result is expected at a time.
				if (downloadPending[THREAD_DOWNLOAD_NO] != null) {
					downloadPending[THREAD_DOWNLOAD_NO].cancel(true);
				}			
				
				try {

						// Run a download job to download the clubs
						DownloadFile downloadFile = new DownloadFile(Clubs.this, "clubs", getApplicationContext(), false, "json");
						// Clubs.this is the listener that receives setFile or errorDownload. The
						// Future is stored so that a later start can cancel it.
						downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(downloadFile);
					
				
				} catch (RejectedExecutionException rejected) {
					// No biggy ... 
				}
			}
        };
        
        // Update the GUI
        guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
        guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
        
	}
	
	
	

	@Override
	public void setAdvertisement(ImageButton ad) {}

	@Override
	public void setAdvertisement(View view, boolean success) {}

	@Override
	public void errorDownload(final String result) {
		// Posted so that updateList changes views on the guiThread handler; the result string is
		// passed on unchanged.
		guiThread.post(new Runnable() {
            public void run() {
            	updateList(result);
            }
        });			
	}

	// This method is called when the download of the file is completed		
	@Override
	public void setFile(String result) {
		
		// The file downloaded successful?
		if(result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {
			// "ioexception" and "interrupted" are status markers, not file content. They go
			// straight to updateList, which shows the no-internet text.
			guiSetFile(result);	
		} else {
			// Check if the downloaded file has any content
			if(result.compareTo("[]") == 0) {		
				// A body of exactly "[]" counts as empty, and so does a responseData array of
				// length 0.
				guiSetFile("EMPTY_RESULT");
			} else {
				
				JSONObject jObject;
				
				try {
					  jObject = new JSONObject(result);  
					  JSONArray items = jObject.getJSONArray("responseData");
					  if(items.length() == 0) {
						  guiSetFile("EMPTY_RESULT");
						  return;
					  } else {
						
						  if(items.length() > 0) {
							  // The old clubs are deleted inside the same transaction as the
							  // inserts, so the delete only takes effect together with the new
							  // rows.
							  dbHelper.getWritableDatabase().beginTransaction();
							  dbHelper.deleteClubs();
						  }
	
						  for(int i=0; i < items.length(); i++) {
							
							JSONObject itemFromList = items.getJSONObject(i);
							
							String identifier = itemFromList.getString("identifier");
							String name = itemFromList.getString("name");
							String long_name = itemFromList.getString("long_name");
							// Only escaped ampersands in the long name are undone; for example "A
							// &amp; B" becomes "A & B".
							long_name = long_name.replace("&amp;", "&");
							String park = itemFromList.getString("park");
							String street = itemFromList.getString("street");
							String zipcode_city = itemFromList.getString("zipcode_city");
							String coordinates = itemFromList.getString("coordinates");
							String tenue = itemFromList.getString("tenue");
							String phone = itemFromList.getString("phone");
							String website = itemFromList.getString("website");

							// A missing key throws JSONException partway through, which rolls the
							// table back to the clubs it held before.
							dbHelper.insertClub(identifier, name, long_name, park, street, zipcode_city, coordinates, tenue, phone, website);
						  }
						  // Marking the transaction successful before endTransaction commits the
						  // delete and every insert together.
						  dbHelper.getWritableDatabase().setTransactionSuccessful();
						  dbHelper.getWritableDatabase().endTransaction();
					  }
					  
					  
				} catch (JSONException e) {
					// Ending without setTransactionSuccessful rolls back and keeps the previous
					// clubs. The inTransaction check skips a transaction that never began, as when
					// the JSON fails to parse before responseData is read.
					if(dbHelper.getWritableDatabase().inTransaction()) {
						dbHelper.getWritableDatabase().endTransaction();
					}
					// An empty string makes updateList leave the current list and texts as they
					// are; it only hides the spinner and dialog.
					guiSetFile("");
					return;
				}
					
					// The raw JSON only serves here as a non-empty marker: updateList reloads the
					// list from the database, not from this string.
					guiSetFile(result);
			

			
			
			}
		}
	}
	
	/**
	 * Every outcome of setFile reaches updateList through this post, so views are only changed on
	 * the guiThread handler.
	 */
	private void guiSetFile(final String result) {
		// Run in the GUI thread
		guiThread.post(new Runnable() {
            public void run() {
            	updateList(result);
            }
        });
	}
	
	
	// Update the GUI with the downloaded clubs
	private void updateList(String result) {
		
		// Dismiss progress bar
		if(this.m_ProgressDialog != null) {
			this.m_ProgressDialog.dismiss();
		}
		
		// Remove the loading spinner and show the refresh button
		this.loader.setVisibility(View.GONE);
		// The refresh button is shown again after every result, errors included, so another
		// download can be started.
		this.btn_refresh.setVisibility(View.VISIBLE);
		
		// The status strings are checked before the length test, so only a non-empty string that
		// matches none of them reaches the database query.
		if (result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {
			this.emptyView.setText(R.string.no_internet);
		} else if(result.compareTo("EMPTY_RESULT") == 0) { 
			this.emptyView.setText(R.string.empty);
		} else if(result.length() == 0) {
			// Make sure nothing is shown when the file is corrupted
		} else {
			// Implement a simple cursor which holds the results, first query the available clubs in the database
			Cursor cursor = dbHelper.getClubs(this.searchKeywords);
					
			// The adapter this one replaces closes its cursor.
			if(getListAdapter() != null) {
				((ClubsDBAdapter)getListAdapter()).changeCursor(null);
			}
			// Create an array adapter for the list view
			ClubsDBAdapter clubsAdapter = new ClubsDBAdapter(this, R.layout.standenmotor_clubs_row, cursor, FROM, TO);
			// The new adapter takes the freshly queried cursor, filtered by the searchKeywords
			// that onCreate set, so a refresh keeps the same filter.
			setListAdapter(clubsAdapter);
						
			// Detect a tap on an item from the menu
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Cursor cursor = (Cursor)parent.getItemAtPosition(position);
					// The row's _id column holds the club identifier passed to Teams. The extra
					// keys are the same ones ClubInfo reads.
					int columnIndex = cursor.getColumnIndex("_id");
					final String identifier = cursor.getString(columnIndex);
					columnIndex = cursor.getColumnIndex("name");
					final String name = cursor.getString(columnIndex);
					
					final Intent i = new Intent(Clubs.this, Teams.class);
					i.putExtra("identifier", identifier);
					i.putExtra("clubname", name);
					startActivity( i );
					
				}
			});			
		}
	}	
	
	@Override
	public void setXMLFile(String xml) {
	}
}
