/*
 * Shows the live scores of one competition, picked by the identifier from the launching Intent or
 * from saved state, as a women's section and a men's section. onCreate reads that state, builds
 * the layout and calls initThreading, which posts a task to the GUI thread that submits a
 * DownloadFile for "livescore/<identifier>" to the download executor. The reply comes back through
 * setFile, where createObject turns each JSON row into a map and guiSetRows hands over both lists.
 * A marker string then reaches updateList, which attaches the adapters or sets the empty-view
 * text. Tapping a row that has a detail id opens LiveScoreDetail, and the two standings buttons
 * open LiveScoreStandings.
 */
package com.fenravo.hockeynl;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenravo.hockeynl.widgets.LiveScoreAdapter;
import com.fenravo.hockeynl.widgets.SeparatedListAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * identifier, name and showpoweredby survive recreation: onSaveInstanceState writes them, and
 * onCreate and onRestoreInstanceState read them back.
 */
public class LiveScore extends BaseListActivity implements MAST.MASTInterface, MADSInterface, DownloadListInterface, View.OnClickListener {
	private static final String LOGTAG = "LiveScore";
	private String identifier;
	private String name;
	/**
	 * Held as text, not a boolean: only "false", in any letter case, hides the banner in onCreate,
	 * and any other value keeps it.
	 */
	private String showpoweredby;
	
	/* GUI */
	private ListView list;
	private ProgressBar loader;
	private ImageButton btn_refresh;
	private TextView emptyView;
	
	private View standingsMenBtn;
	private View standingsWomenBtn;
	
	private SeparatedListAdapter sAdapter;
	/**
	 * These lists back the two LiveScoreAdapters built in updateList; setFile passes them to
	 * guiSetRows together with the freshly parsed rows.
	 */
	private List<Map<String, ?>> section_vrouwen = new LinkedList<Map<String, ?>>();	
	private List<Map<String, ?>> section_mannen = new LinkedList<Map<String, ?>>();
	private ImageView livescorebanner;
	
	public LiveScore() { }
	
	/**
	 * All six reads share one catch, so a missing key leaves that field and every later field as
	 * the empty string, and the row is still returned. The teams label gets " (*)" only when
	 * detail_id is neither "0" nor empty; for example, team1 "A", team2 "B" and detail_id "12"
	 * give "A - B (*)", which marks rows that open a detail page.
	 */
	public Map<String, ?> createObject(JSONObject itemList, String sex) {
		String team1 = "";
		String team2 = "";
		String score = "";
		String detail_id = "";
		
		String date = "";
		String time = "";

		try {
			team1 = itemList.getString("team1");
			team2 = itemList.getString("team2");
			score = itemList.getString("score");
			detail_id = itemList.getString("detail_id");
			
			date = itemList.getString("date");
			time = itemList.getString("time");	
		} catch(JSONException e){ }
		
		String teams = team1 + " - " + team2;
		if(!detail_id.equals("0") && !detail_id.equals(""))
			teams = teams + " (*)";
			
		Map<String, String> item = new HashMap<String, String>();
		item.put("teams", teams);
		item.put("score", score);
		item.put("detail_id", detail_id);
		item.put("date", date);
		item.put("time", time);
		item.put("sex", sex);

		return item;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// A saved bundle takes priority over the Intent extras; the title is saved under "title",
		// while the Intent carries it as "name".
		if (savedInstanceState != null) {
			identifier = savedInstanceState.getString("identifier");
			name = savedInstanceState.getString("title");  
			showpoweredby = savedInstanceState.getString("showpoweredby");
		} else {
			Bundle extras = getIntent().getExtras();        
			identifier = extras.getString("identifier");
			name = extras.getString("name");
			showpoweredby = extras.getString("showpoweredby");
		}
		
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        tracker.trackEvent("Live Scorebord", "", null, -1);
        tracker.trackPageView("/LiveScorebord");
        
        /* Advertisement */
        this.initMads("LiveScore", this, "0000000000000000", "0000000000", this);
        
        sAdapter = new SeparatedListAdapter(this, R.layout.section_header);
        
        setContentView(R.layout.livescore);
        
        // The standings buttons appear only for the identifier "rabo"; for every other competition
        // the whole button row is hidden.
        LinearLayout standings_btn_layout = (LinearLayout)findViewById(R.id.standings_layout);
		
		if(!identifier.equals("rabo"))
			standings_btn_layout.setVisibility(View.GONE);		
        
		TextView titleHeader = (TextView)findViewById(R.id.header_title);
        titleHeader.setText("Live Scorebord");  
        
        
        standingsMenBtn = findViewById(R.id.btn_standings_men);
        standingsMenBtn.setOnClickListener(this);	
        
        standingsWomenBtn = findViewById(R.id.btn_standings_women);
        standingsWomenBtn.setOnClickListener(this);

        list = getListView();

		loader = (ProgressBar)findViewById(R.id.progressbar);
		btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		emptyView = (TextView)findViewById(android.R.id.empty);
		
		livescorebanner = (ImageView)findViewById(R.id.livescore_banner);
		
		/* Powered by */
		Log.i(LOGTAG, "showpoweredby " + showpoweredby);
		if(showpoweredby.equalsIgnoreCase("false"))
			livescorebanner.setVisibility(View.GONE);
		
		/* Livescorebord */
        Button btn_livescorebord = (Button)findViewById(R.id.btn_livescorebord);
        // The livescore layout is also used by LiveScoreEvents, and both screens hide this
        // scoreboard button.
        btn_livescorebord.setVisibility(View.GONE);		
		
		// The first load passes forceRefresh false and the refresh button passes true; the value
		// goes to DownloadFile as its fourth argument.
		initThreading(false);
    }
    
    @Override
    public void onClick(View v) {
    	// Both standings buttons open the same screen and differ only in the "sex" extra, "men" or
    	// "women", sent along with the identifier.
    	if(v.equals(btn_refresh)) {
    		initThreading(true);
		} else if(v.equals(standingsMenBtn)) {
	           Intent i = new Intent(this, LiveScoreStandings.class);
	           i.putExtra("sex", "men");
	           i.putExtra("identifier", identifier);
	           startActivity(i);			
		} else if(v.equals(standingsWomenBtn)) {
	           Intent i = new Intent(this, LiveScoreStandings.class);
	           i.putExtra("sex", "women");
	           i.putExtra("identifier", identifier);
	           startActivity(i);			
		}
    }
    
	/**
	 * Shows the spinner and the loading text before any work starts; updateList hides the spinner
	 * again and brings back the refresh button once a result or error arrives.
	 */
	private void initThreading(final boolean forceRefresh) {
		loader.setVisibility(View.VISIBLE);
		btn_refresh.setVisibility(View.GONE);
		emptyView.setText(R.string.loading);
		/* Configure the download task */
		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			public void run() {
	            // A download still held in downloadPending is cancelled, with interruption
	            // allowed, before the new one is submitted.
	            if(downloadPending[THREAD_DOWNLOAD_NO] != null)
	            	downloadPending[THREAD_DOWNLOAD_NO].cancel(true);	            	
	            
	            try {
		            /* Start the download */
		            Runnable runFile = new DownloadFile(LiveScore.this, "livescore" + "/" + identifier, LiveScore.this.getApplicationContext(), forceRefresh, "json");
		            downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(runFile);	
	            } catch(RejectedExecutionException e) { }
			}
		};
		guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);	
	}
	
	/**
	 * Error strings skip the parsing in setFile and go straight to updateList, where they meet the
	 * same marker checks as parsed results.
	 */
	public void errorDownload(final String error) {
		guiThread.post(new Runnable() {
		    public void run() {
		    	updateList(error);
		    }
		});
	}
	
	public void setXMLFile(String result) {
		
	}
	
	/**
	 * Runs off the GUI thread: it parses the rows here and hands them and a marker string to the
	 * GUI thread. "ioexception" and "interrupted" pass through unchanged; a bare "[]" counts as no
	 * matches.
	 */
	public void setFile(String result) {
		if((result.compareTo("ioexception") == 0) || (result.compareTo("interrupted") == 0)) {
			guiSetFile(result);
		} else {
			if(result.compareTo("[]") == 0) {
				guiSetFile("EMPTY_RESULT");
				return;
			}
		
			try {			
				JSONObject jsonObject = new JSONObject(result);		
			
				JSONArray items = new JSONArray();
				int numberOfItems = 0;
				
				try {
					// A missing "responseData" or "Vrouwen" key leaves items as an empty array, so
					// this section comes out empty and the parse does not fail.
					items = jsonObject.getJSONObject("responseData").getJSONArray("Vrouwen");
					numberOfItems = numberOfItems + items.length();
				} catch (JSONException e) { }
				
				List<Map<String, ?>> vrouwen = new LinkedList<Map<String, ?>>();
				for (int i = 0; i < items.length(); i++) {
					// getJSONObject(i) throws when an element is not an object; the outer catch
					// then sends an empty string, and updateList only hides the spinner for that.
					JSONObject itemFromList = items.getJSONObject(i);
					
					Map<String, ?> item = createObject(itemFromList, "Vrouwen");		
					
					vrouwen.add(item);
				}	
				
				items = new JSONArray();
				
				try {
					items = jsonObject.getJSONObject("responseData").getJSONArray("Mannen");
					numberOfItems = numberOfItems + items.length();
				} catch (JSONException e) { }				
	
				List<Map<String, ?>> mannen = new LinkedList<Map<String, ?>>();
				for(int i = 0; i < items.length(); i++) {
					JSONObject itemFromList = items.getJSONObject(i);
					
					Map<String, ?> item = createObject(itemFromList, "Mannen");	
					
					mannen.add(item);
				}
				// Rows are handed over before the count check, so an all-empty reply also swaps in
				// empty lists. For example, 2 women's rows and 0 men's rows give numberOfItems 2
				// and the result goes on; 0 and 0 give "EMPTY_RESULT".
				guiSetRows(section_vrouwen, vrouwen, sAdapter);
				guiSetRows(section_mannen, mannen, sAdapter);
				
				if(numberOfItems == 0) {
					guiSetFile("EMPTY_RESULT");
					return;
				}	
			} catch(JSONException e) {
				guiSetFile("");
				return;
			}

			// The raw JSON goes on only as a non-empty marker; updateList reads the rows from the
			// section lists, not from this string.
			guiSetFile(result);
		}	
	}
	
	private void guiSetFile(final String result) {
		guiThread.post(new Runnable() {
		    public void run() {
		    	updateList(result);
		    }
		});
	}
	
	/**
	 * Marker handling: "ioexception" and "interrupted" show the no-internet text, "EMPTY_RESULT"
	 * shows the empty text, an empty string changes only the spinner and the button, and any other
	 * string rebuilds the list.
	 */
	private void updateList(String result) {
		loader.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
	
		if((result.compareTo("ioexception") == 0) || (result.compareTo("interrupted") == 0)) {
			emptyView.setText(R.string.no_internet);		
		} else if(result.compareTo("EMPTY_RESULT") == 0) {
			emptyView.setText(R.string.empty);
		} else{ 
	        if(result.length() != 0) {
		        LiveScoreAdapter exone = new LiveScoreAdapter(this, R.layout.livescore_row, section_vrouwen);
		        // addSection runs on every successful load using the same sAdapter; refreshing
		        // replaces the two sections by name.
		        sAdapter.addSection("Vrouwen", exone);		        
		        LiveScoreAdapter extwo = new LiveScoreAdapter(this, R.layout.livescore_row, section_mannen);
		        sAdapter.addSection("Mannen", extwo);
		        list.setAdapter(sAdapter);
		        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {						
						Map<String,?> one = (Map<String,?>)parent.getAdapter().getItem(position);
						
						// Every row has a detail_id, because createObject always puts one in, at
						// worst as an empty string. A value of "0" or empty shows a toast instead
						// of the detail screen; these are the rows without the (*) mark.
						String detail_id = one.get("detail_id").toString();
						
						if(detail_id.equals("0") || detail_id.equals("")) {
							CharSequence text = "Deze wedstrijd heeft geen extra informatie";
			    			int duration = Toast.LENGTH_LONG;
			    			
			    			Toast.makeText(getApplicationContext(), text, duration).show();	
						} else {
							Intent myIntent = new Intent(LiveScore.this, LiveScoreDetail.class);
							myIntent.putExtra("detail_id", detail_id);
							// The sex passed on is the section name, "Vrouwen" or "Mannen", that
							// createObject stored, and LiveScoreDetail puts it in its title.
							myIntent.putExtra("sex", one.get("sex").toString());
							startActivity(myIntent);			
						}
		        	}
		        });
	        }       
		}		
	}
	
	public void setAdvertisement(ImageButton ad) {	

	}
	
	public void setAdvertisement(View adView, boolean show) {
		
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("identifier", identifier);
		savedInstanceState.putString("title", name);
		savedInstanceState.putString("showpoweredby", showpoweredby);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		identifier = savedInstanceState.getString("identifier");
		name = savedInstanceState.getString("title");
		showpoweredby = savedInstanceState.getString("showpoweredby");
	}
}
