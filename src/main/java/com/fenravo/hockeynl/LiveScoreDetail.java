/*
 * Shows the scoring events of one match, picked by detail_id, as formatted text. onCreate takes
 * detail_id and sex from saved state or the Intent, puts sex in the header and calls
 * initThreading, which submits a DownloadFile for "livescoredetail/<detail_id>"; the refresh
 * button repeats that call. setFile turns the JSON reply into one HTML string, and guiSetFile
 * posts it to updateList, which renders it with Html.fromHtml into the description view.
 */
package com.fenravo.hockeynl;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveScoreDetail extends BaseActivity implements DownloadListInterface, View.OnClickListener {
	private static final String LOGTAG = "LiveScoreDetail";
	/**
	 * detail_id and sex come from the row tapped in LiveScore and are written back in
	 * onSaveInstanceState, so a recreated screen reloads the same match.
	 */
	private String detail_id;
	private String sex;
	
	/* GUI */
	private ProgressBar loader;
	private ImageButton btn_refresh;

	public LiveScoreDetail() { }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
				
        setContentView(R.layout.livescore_detail);
		
		if (savedInstanceState != null) {
			detail_id = savedInstanceState.getString("detail_id");
			sex = savedInstanceState.getString("sex");
		} else {
			Bundle extras = getIntent().getExtras();        
			detail_id = extras.getString("detail_id");
			sex = extras.getString("sex");
		}
		
		tracker.trackEvent("Live Scorebord", "Detail", null, -1);
        tracker.trackPageView("/LiveScorebord/Detail");
        
        TextView titleHeader = (TextView)findViewById(R.id.header_title);
        titleHeader.setText("Live Scorebord / " + sex);
        
		loader = (ProgressBar)findViewById(R.id.progressbar);
		btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		/* Livescorebord */
        Button btn_livescorebord = (Button)findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setVisibility(View.GONE);
		
		initThreading();
    }    
    
    @Override
    protected void onDestroy() {
    	// shutdownNow interrupts a download still running when the screen closes; after that the
    	// executor rejects new tasks, and initThreading catches that rejection.
    	downloadThread.shutdownNow();
    	
    	super.onDestroy();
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
		
		/* Configure the download task */
		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			public void run() {
	            if(downloadPending[THREAD_DOWNLOAD_NO] != null)
	            	downloadPending[THREAD_DOWNLOAD_NO].cancel(true);	            	
	            
	            try {
		            /* Start the download */
		            Runnable runFile = new DownloadFile(LiveScoreDetail.this, "livescoredetail" + "/" + detail_id, LiveScoreDetail.this.getApplicationContext(), false, "json");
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
	
	/**
	 * Builds an HTML fragment: an h1 with the teams, then the date and time, then for each half
	 * that has events an h2 heading and one line per event. For example, score "1-0", name_player
	 * "X", type_action "T" and minute "12" become "1-0 - X (T) 12' <br/>".
	 */
	public void setFile(String result) {
		if((result.compareTo("ioexception") == 0) || (result.compareTo("interrupted") == 0)) {
			guiSetFile(result);
		} else {
			String returnResult;
			try {			
				JSONObject jsonObject = new JSONObject(result);
				
				JSONObject item = jsonObject.getJSONObject("responseData");
				
				String date = item.getString("date");
				String time = item.getString("time");
				String teams = item.getString("teams");
				
				returnResult = "<h1>"+teams+"</h1>"+date+" "+time+"<div style=\"clear: both\"></div>";
				
				
				JSONArray items_one = new JSONArray();
				JSONArray items_two = new JSONArray();
				
				try {
					// Any failure while reading "details" or a half's array, a missing key
					// included, leaves that half as an empty array, so its heading and lines are
					// left out.
					items_one = item.getJSONObject("details").getJSONArray("1");
				} catch (Exception e) { }
				
				try {
					items_two = item.getJSONObject("details").getJSONArray("2");
				} catch (Exception e) { }
				
				String minute = "";
				String name_player = "";
				String score = "";
				String type_action = "";
				
				if(items_one.length() > 0)
					returnResult += "<h2>1e helft</h2>";
				
				for (int i = 0; i < items_one.length(); i++) {
					// A missing field in any single event makes getString throw, and the outer
					// catch drops the whole page, unlike a missing half, which only drops that
					// half.
					JSONObject itemFromList = items_one.getJSONObject(i);	
					
					minute = itemFromList.getString("minute");
					name_player = itemFromList.getString("name_player");
					score = itemFromList.getString("score");
					type_action = itemFromList.getString("type_action");
					
					returnResult += score + " - " + name_player + " ("+type_action+") "+minute+"' <br/>";
				}
				
				if(items_two.length() > 0)
					returnResult += "<h2>2e helft</h2>";
				
				for (int i = 0; i < items_two.length(); i++) {
					JSONObject itemFromList = items_two.getJSONObject(i);	
					
					minute = itemFromList.getString("minute");
					name_player = itemFromList.getString("name_player");
					score = itemFromList.getString("score");
					type_action = itemFromList.getString("type_action");
					
					returnResult += score + " - " + name_player + " ("+type_action+") "+minute+"' <br/>";
				}
				
				returnResult = returnResult + "</body></html>";
			} catch(JSONException e) {
				// An empty string reaches updateList, which leaves the description showing
				// whatever it showed before.
				guiSetFile("");
				return;
			}
			
			guiSetFile(returnResult);			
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
	 * Only the two network-failure markers and a non-empty HTML string change the description;
	 * this screen has no "EMPTY_RESULT" case.
	 */
	private void updateList(String result) {
		loader.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);
		
		TextView description = (TextView)findViewById(R.id.description);
	
		if((result.compareTo("ioexception") == 0) || (result.compareTo("interrupted") == 0)) {
			description.setText(R.string.no_internet);
		} else{ 
	        if(result.length() != 0) {
	        	description.setText(Html.fromHtml(result));
	        }       
		}		
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString("detail_id", detail_id);
		savedInstanceState.putString("sex", sex);
		
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		detail_id = savedInstanceState.getString("detail_id");
		sex = savedInstanceState.getString("sex");
	}
}
