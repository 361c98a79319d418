/*
 * Lists the competitions that have a live scoreboard and opens LiveScore for the one tapped. It
 * reuses the livescore layout with the standings row, the scoreboard button and the banner hidden,
 * and initThreading downloads "livescoreevents". setFile parses the "responseData" array into rows
 * holding identifier, name and showpoweredby and hands them over with guiSetRows. updateList then
 * builds one untitled section, or shows the empty or no-internet text.
 */
package com.fenravo.hockeynl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravo.hockeynl.widgets.SeparatedListAdapter;
import com.fenravo.hockeynl.widgets.SingleTitleAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveScoreEvents extends BaseListActivity implements MADSInterface, DownloadListInterface, View.OnClickListener {
	private static final String LOGTAG = "LiveScoreEvents";

	/* GUI */
	private ListView list;
	private ProgressBar loader;
	private ImageButton btn_refresh;
	private TextView emptyView;
	
	private SeparatedListAdapter sAdapter;
	/**
	 * Backs the single SingleTitleAdapter; the three strings of each row go unchanged into the
	 * Intent extras that LiveScore reads in onCreate.
	 */
	private List<Map<String, ?>> section_one = new LinkedList<Map<String, ?>>();
	
	public LiveScoreEvents() { }
	
	/**
	 * Stores the three values under the same keys that LiveScore reads from its Intent extras, so
	 * a row map maps straight onto the extras.
	 */
	public Map<String, ?> createObject(String identifier, String name, String showpoweredby) {
		Map<String, String> item = new HashMap<String, String>();
		item.put("identifier", identifier);
		item.put("name", name);
		item.put("showpoweredby", showpoweredby);

		return item;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        // Created once here before the layout is set; every later load adds its section to this
        // same adapter.
        sAdapter = new SeparatedListAdapter(this, R.layout.section_header);
        
        setContentView(R.layout.livescore);
        
        LinearLayout standings_btn_layout = (LinearLayout)findViewById(R.id.standings_layout);
        standings_btn_layout.setVisibility(View.GONE);
        
        TextView titleHeader = (TextView)findViewById(R.id.header_title);
        titleHeader.setText("Live Scorebord");  

        list = getListView();

		loader = (ProgressBar)findViewById(R.id.progressbar);
		btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		emptyView = (TextView)findViewById(android.R.id.empty);
		
		/* Livescorebord */
        Button btn_livescorebord = (Button)findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setVisibility(View.GONE);
		
		ImageView livescorebanner = (ImageView)findViewById(R.id.livescore_banner);
		livescorebanner.setVisibility(View.GONE);
		
		initThreading();
    }
    
    @Override
    public void onClick(View v) {
    	if(v.equals(btn_refresh)) {
    		initThreading();
		}
    }
    
	private void initThreading() {
		loader.setVisibility(View.VISIBLE);
		btn_refresh.setVisibility(View.GONE);
		emptyView.setText(R.string.loading);
		/* Configure the download task */
		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			public void run() {
	            if(downloadPending[THREAD_DOWNLOAD_NO] != null)
	            	downloadPending[THREAD_DOWNLOAD_NO].cancel(true);	            	
	            
	            try {
		            /* Start the download */
		            Runnable runFile = new DownloadFile(LiveScoreEvents.this, "livescoreevents", LiveScoreEvents.this.getApplicationContext(), false, "json");
		            downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(runFile);		
	            } catch(RejectedExecutionException e) { }
			}
		};
		guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);	
	}
	
	public void errorDownload(final String error) {
		guiThread.post(new Runnable() {
		    public void run() {
		    	updateList(error);
		    }
		});
	}
	
	public void setXMLFile(String result) {
		
	}
	
	public void setFile(String result) {
		if((result.compareTo("ioexception") == 0) || (result.compareTo("interrupted") == 0)) {
			guiSetFile(result);
		} else {
			try {			
				JSONObject jsonObject = new JSONObject(result);
				// getJSONArray throws when responseData is missing or is not an array; that case,
				// and any row missing one of its three fields, ends in the outer catch.
				JSONArray items = jsonObject.getJSONArray("responseData");	
				
				// An empty response also swaps in its empty rows, so it drops the old events.
				List<Map<String, ?>> rows = new LinkedList<Map<String, ?>>();
				
				if(items.length() == 0) {
					guiSetRows(section_one, rows, sAdapter);
					guiSetFile("EMPTY_RESULT");
					return;
				}
				
				for(int i = 0; i < items.length(); i++) {
					JSONObject itemFromList = items.getJSONObject(i);
					
					String identifier = itemFromList.getString("identifier");
					String name = itemFromList.getString("name");
					String showpoweredby = itemFromList.getString("showpoweredby");
					
					Map<String, ?> item = createObject(identifier, name, showpoweredby);	
					
					rows.add(item);
				}
				guiSetRows(section_one, rows, sAdapter);
			} catch(JSONException e) {
				guiSetFile("");
				return;
			}
			
			// The raw reply only serves as a non-empty marker here; the rows were already handed
			// over through guiSetRows.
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
	
	private void updateList(String result) {
		loader.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
	
		if((result.compareTo("ioexception") == 0) || (result.compareTo("interrupted") == 0)) {
			emptyView.setText(R.string.no_internet);		
		} else if(result.compareTo("EMPTY_RESULT") == 0) {
			emptyView.setText(R.string.empty);
		} else{ 
	        if(result.length() != 0) {
		        SingleTitleAdapter exone = new SingleTitleAdapter(this, R.layout.single_title_row, section_one);
		        // An empty section title; each successful load replaces that section in the same
		        // adapter.
		        sAdapter.addSection("", exone);
		        list.setAdapter(sAdapter);
		        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {						
						// toString is called on all three values; every row has them because
						// createObject fills each key from a required getString.
						Map<String,?> one = (Map<String,?>)parent.getAdapter().getItem(position);
					
						Intent myIntent = new Intent(LiveScoreEvents.this, LiveScore.class);
						myIntent.putExtra("identifier", one.get("identifier").toString());
						myIntent.putExtra("name", one.get("name").toString());
						myIntent.putExtra("showpoweredby", one.get("showpoweredby").toString());
						startActivity(myIntent);			
		        	}
		        });
	        } else {
	        	// An empty string, which setFile sends after a JSON error, shows the empty text
	        	// here, while LiveScore leaves its loading text in that case.
	        	emptyView.setText(R.string.empty);
	        }
		}		
	}
	
	public void setAdvertisement(ImageButton ad) {	

	}
}
