/*
 * Shows one league table from a live-score feed in a sectioned list. onCreate reads identifier and
 * sex from the saved state or the intent extras, sets up the views and starts the first download
 * through initThreading. initThreading queues a job on guiThread that cancels any pending download
 * and submits a new DownloadFile for "livescorestandings/" plus identifier. The download reports
 * back through setFile or errorDownload, and both end in updateList on guiThread. setFile parses
 * the JSON, picks the array that matches sex, turns each entry into a row map and passes the rows
 * to guiSetRows. It signals what happened to updateList with the strings "ioexception",
 * "interrupted", "EMPTY_RESULT", "" or the raw result.
 */
package com.fenravo.hockeynl;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravo.hockeynl.widgets.LiveScoreStandingsAdapter;
import com.fenravo.hockeynl.widgets.SeparatedListAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveScoreStandings extends BaseListActivity implements MADSInterface, DownloadListInterface, View.OnClickListener {
	
	private static final String LOGTAG = "LiveScoreStandings";
	private ListView list;
	/**
	 * Rows of the single standings section. setFile hands this list to guiSetRows together with
	 * the new rows, and updateList wraps this same list in the section's adapter.
	 */
	private List<Map<String, ?>> section_one = new LinkedList<Map<String, ?>>();
	private SeparatedListAdapter sAdapter;
	private ImageButton btn_refresh;
	private ProgressBar loader;
	private String identifier;
	private String sex;
	private TextView emptyView;
	
	/**
	 * Copies nine JSON fields as strings in a fixed order. The first missing key throws, which
	 * stops the remaining reads, so fields read before it keep their values and all later fields
	 * stay "". For example, an entry without "points" still has its team, match counts and rank,
	 * but an empty points, points_for and points_against.
	 */
	public Map<String, ?> createObject(JSONObject itemFromList, String sex) {
		String team = "";	
		String matches = "";
		String matches_won = "";
		String matches_drawn = "";
		String matches_lost = "";
		String rank = "";
		String points = "";
		String points_for = "";
		String points_against = "";
		
		try {
			team = itemFromList.getString("team");
			matches = itemFromList.getString("matches");
			matches_won = itemFromList.getString("matches_won");
			matches_drawn = itemFromList.getString("matches_drawn");
			matches_lost = itemFromList.getString("matches_lost");
			rank = itemFromList.getString("rank");
			points = itemFromList.getString("points");
			points_for = itemFromList.getString("points_for");
			points_against = itemFromList.getString("points_against");
		} catch (JSONException e) {			
			
		}			
		
		// Renames the feed keys to the keys the row layout adapter reads, for example rank to
		// "pos" and points_for to "goals_adv".
		Map<String, String> item = new HashMap<String, String>();
		item.put("pos", rank);
		item.put("team_name", team);
		item.put("matches_played", matches);
		item.put("matches_won", matches_won);
		item.put("matches_equal", matches_drawn);
		item.put("matches_lost", matches_lost);
		item.put("points", points);
		item.put("goals_adv", points_for);
		item.put("goals_dis", points_against);
		
		return item;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Check if we are restoring from a previous state
		if (savedInstanceState != null) {
			identifier = savedInstanceState.getString("identifier");
			sex = savedInstanceState.getString("sex");
		} else {	
			// Bundle
			Bundle extras = getIntent().getExtras();
			// There is no null check on extras, so an activity started fresh must receive both
			// "identifier" and "sex" in its intent.
			identifier = extras.getString("identifier");
			sex = extras.getString("sex");
		}
		
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
		
		sAdapter = new SeparatedListAdapter(this, R.layout.section_header);		
		setContentView(R.layout.livescore);
		
		LinearLayout standings_btn_layout = (LinearLayout) findViewById(R.id.standings_layout);
		standings_btn_layout.setVisibility(View.GONE);
		
		TextView header_title = (TextView) findViewById(R.id.header_title);
		header_title.setText("Live Scorebord Stand");
		
		list = this.getListView();

		loader = (ProgressBar) findViewById(R.id.progressbar);
		
		btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		emptyView = (TextView) findViewById(android.R.id.empty);
		
		Button btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
		btn_livescorebord.setVisibility(View.GONE);
		
		ImageView livescorebanner = (ImageView) findViewById(R.id.livescore_banner);
		livescorebanner.setVisibility(View.GONE);
		
		// The first load starts as soon as the views exist, because initThreading uses loader,
		// btn_refresh and emptyView.
		initThreading();
		
	}
	
	@Override
	public void onClick(View v) {
		
		// Detect which button that was pressed
		if (v.equals(btn_refresh)) {
			initThreading();
		}
		
	}
	
	/**
	 * Hides the refresh button and shows the spinner and loading text until updateList runs. This
	 * stops a second refresh from being started while one is still loading.
	 */
	private void initThreading() {
		
		// Show the loader
		loader.setVisibility(View.VISIBLE);		
		btn_refresh.setVisibility(View.GONE);
			
		emptyView.setText(R.string.loading);
		
		// Clean up 
		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			public void run() {
				// Cancels a download that is still pending so that an older response does not
				// arrive after the new one. If the executor rejects the new job, no download is
				// submitted.
				if( downloadPending[THREAD_DOWNLOAD_NO] != null )
					downloadPending[THREAD_DOWNLOAD_NO].cancel(true);
				try {				
					DownloadFile downloadFile = new DownloadFile(LiveScoreStandings.this, "livescorestandings/" + identifier, 
							getApplicationContext(), false, "json");
					downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(downloadFile);
				} catch (RejectedExecutionException e) {
					// Ignore 
				}
			}
		};
		guiThread.removeCallbacks( updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post( updateTask[THREAD_DOWNLOAD_NO]);	
		
	}
	
	/**
	 * Passes the error string straight to updateList on guiThread. Only "ioexception" or
	 * "interrupted" produce the no-internet text there.
	 */
	public void errorDownload(final String error) {
		guiThread.post(new Runnable() {
			public void run() {
				updateList(error);			
			}				
		});
	}
	
	/**
	 * Turns a download result into rows and tells updateList how it went. Error strings are
	 * forwarded unchanged, a bare "[]" becomes "EMPTY_RESULT", a result that does not parse
	 * becomes "", and a successful parse forwards the result itself, which updateList treats as
	 * success.
	 */
	public void setFile(String result) {	
		
		if(result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {
			guiSetFile(result);
			return;
		}
		// Check for empty result
		if (result.compareTo("[]") == 0) {					
			guiSetFile("EMPTY_RESULT");
			return;		
		} 
				
		int numberOfItems = 0;		

		// If the result is not a JSON object, it ends in guiSetFile("") and section_one keeps its
		// old rows.
		try {
			JSONArray items = new JSONArray();		
			// Create a new JSONObject from the downloaded file
			JSONObject json = new JSONObject(result);
			// Get the values from the json			
			String arrayName;
			// sex is matched case-insensitively. For example, "Women" or "WOMEN" selects
			// "Vrouwen", and any other value, including "men", selects "Mannen".
			if (sex.equalsIgnoreCase("women")) {
				arrayName = "Vrouwen";
			} else {
				arrayName = "Mannen";
			}
			
			try {				
				// A missing "responseData" or a missing array leaves items as the empty array
				// created above. Zero rows then go to guiSetRows, yet the result still counts as a
				// success.
				items = json.getJSONObject("responseData").getJSONArray(arrayName);
				numberOfItems = numberOfItems + items.length();
			} catch (JSONException e) { }	
			
			// New rows, swapped in on the GUI thread
			List<Map<String, ?>> rows = new LinkedList<Map<String, ?>>();
						
			for (int i = 0; i < items.length(); i++) {
				JSONObject itemFromList = items.getJSONObject(i);
				rows.add(createObject(itemFromList, arrayName));				
			}
			// The rows are swapped in through guiSetRows instead of being edited here, so this
			// method never changes the list that the adapter is showing.
			guiSetRows(section_one, rows, sAdapter);

		} catch (JSONException e) {
			// Something went wrong in creating a new JSONObject from the file
			guiSetFile("");
			return;
		}	
		
		// Any non-empty, non-sentinel string tells updateList that the parse succeeded.
		guiSetFile(result);	
		
	}
	
	/**
	 * Ensures updateList, which touches views, runs on the thread that owns guiThread.
	 */
	private void guiSetFile(final String result) {
		guiThread.post(new Runnable() {
			public void run() {
				updateList(result);			
			}				
		});
	}
	
	/**
	 * Update the GUI
	 * @param result The result from the download or hard coded error messages
	 */
	private void updateList(String result) {
		// Each outcome, error or success, restores the refresh button, so the user can always
		// retry.
		loader.setVisibility(View.GONE);	
		btn_refresh.setVisibility(View.VISIBLE);
		
		// Check for errors and updates the GUI accordingly
		if(result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {					
			emptyView.setText(R.string.no_internet);
			return;			
		} 
		
		if (result.compareTo("EMPTY_RESULT") == 0) {					
			emptyView.setText(R.string.empty);
			return;			
		} 
		
		// Parse failure: the refresh button is shown again, the list is left alone and the empty
		// text replaces the loading text.
		if (result.length() == 0) {
			emptyView.setText(R.string.empty);
			return;
		}
		
		String headerStr;
		// The section header reuses the same choice of array name as setFile, so the header
		// matches the rows shown.
		if (sex.equalsIgnoreCase("women")) {
			headerStr = "Vrouwen";
		} else {
			headerStr = "Mannen";
		}
		
		// Create the adapter
		LiveScoreStandingsAdapter exone = new LiveScoreStandingsAdapter(this, R.layout.standenmotor_item_rankings, section_one);			
		
		// Add the adapter to the main list
		sAdapter.addSection(headerStr, exone);
		// Setting the adapter again after adding the section makes the list pick up the new
		// section.
		list.setAdapter(sAdapter);
					
	}
	
	/**
	 * No ad is placed on this screen, so the button handed in is ignored.
	 */
	public void setAdvertisement(ImageButton adButton) {
		
	}
	
	/**
	 * This screen downloads only JSON, so the XML callback does nothing.
	 */
	public void setXMLFile(String result) { }
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// identifier and sex are saved so a recreated activity reloads the same table.
		savedInstanceState.putString("identifier", identifier);
		savedInstanceState.putString("sex", sex);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the same two values that onCreate also reads from the bundle.
		identifier = savedInstanceState.getString("identifier");
		sex = savedInstanceState.getString("sex");
	}
}
