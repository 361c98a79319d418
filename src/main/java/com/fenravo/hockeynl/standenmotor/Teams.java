/*
 * Shows a club's teams as a list split into sections, one per group, or only its indoor teams when
 * compid is "ZAAL". onCreate reads identifier, clubname and compid and calls initThreading, which
 * posts a task that submits a DownloadFile for "teamlist/<identifier>/<compid>" to a single-thread
 * executor. The DownloadListInterface callbacks setFile and errorDownload post their work to
 * guiThread. setFile parses the JSON into groupNames and sections, and updateList then builds one
 * SingleTitleAdapter per section into sAdapter and opens MyTeam for a tapped team. The refresh
 * button repeats the download, and the other two buttons open ClubInfo or a second Teams screen
 * for "ZAAL".
 */
package com.fenravo.hockeynl.standenmotor;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.DownloadFile;
import com.fenravo.hockeynl.DownloadListInterface;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.widgets.SeparatedListAdapter;
import com.fenravo.hockeynl.widgets.SingleTitleAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * toont een lijst met teams van de club die aangeroepen werd of toont alleen zaalhockey teams
 *
 */
public class Teams extends ListActivity implements DownloadListInterface,View.OnClickListener{
	
	 public static final String TAG = "Teams";
	
	/**
	 * Club id, club name and competition id; saved in onSaveInstanceState and read back in
	 * onCreate and onRestoreInstanceState, so they survive the activity being recreated.
	 */
	private String identifier;
	private String clubname;
	private String compid;

	private ImageButton btn_refresh;
    
	private ListView list;
	private TextView emptyView;
	private ProgressBar loader;
    /**
     * One name per group, in the same order as sections; replaced on each successful download.
     */
    private String[] groupNames = new String[0];
    
    /**
     * One inner list per group, in the same order as groupNames; refilled on the UI thread on each
     * successful download.
     */
    private List<LinkedList<Map<String,?>>> sections = new LinkedList<LinkedList<Map<String,?>>>();
    /**
     * Holds one SingleTitleAdapter per section, added by updateList under the matching groupNames
     * entry; it becomes the list's adapter.
     */
    private SeparatedListAdapter sAdapter;
    
    /**
     * Created in onCreate on the UI thread; every view change coming from the download callbacks
     * is posted through it.
     */
    private Handler guiThread;
	/**
	 * Single-thread executor, so downloads run one at a time; it is shut down in onDestroy.
	 */
	private ExecutorService downloadThread;
	/**
	 * Future of the last submitted download, cancelled before the next one is submitted.
	 */
	private Future<?> downloadPending;
	private Runnable updateTask;
	
	private View clubInfoButton;
	private View zaalButton;
	GoogleAnalyticsTracker tracker;
	
	/**
	 * Wraps one team's six fields in a map; the item click listener reads these same keys, so
	 * renaming a key here changes what MyTeam receives.
	 */
	public Map<String,?> createObject(String identifier, String name, String group, String age, String sex, String kind) {
	    Map<String,String> item = new HashMap<String,String>();
	    item.put("identifier", identifier);
	    item.put("name", name);
	    item.put("group", group);
	    item.put("age", age);
	    item.put("sex", sex);
	    item.put("kind", kind);
	   
	    return item;
	}
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL , this);
		
        // A recreated activity takes its ids from the saved state, while a fresh start needs the
        // launching intent to carry extras.
        if (savedInstanceState != null) {
        	this.identifier = savedInstanceState.getString("identifier");
        	this.clubname = savedInstanceState.getString("clubname");
        	this.compid = savedInstanceState.getString("compid");
    	}
    	else{
    		Bundle extras = getIntent().getExtras();
    		this.identifier = extras.getString("identifier");
    		this.clubname = extras.getString("clubname");
    		this.compid = extras.getString("compid");
    	}
	    
		sAdapter = new SeparatedListAdapter(this, R.layout.section_header);
		
		setContentView(R.layout.standenmotor_teams);
		
		TextView titleHeader = (TextView)findViewById(R.id.header_title);
		String title = "Teams " + clubname;
		
		// Indoor mode: compid "ZAAL" hides the club info and indoor buttons and appends " (zaal)"
		// to the title.
		if (compid != null && compid.compareTo("ZAAL") == 0) {
			Button btn_clubinfo = (Button)findViewById(R.id.clubinfo);
			btn_clubinfo.setVisibility(Button.GONE);
			Button btn_zaalhockey = (Button)findViewById(R.id.zaalhockey);
			btn_zaalhockey.setVisibility(Button.GONE);
			title += " (zaal)";
		}
		titleHeader.setText(title);
		
		clubInfoButton = findViewById(R.id.clubinfo);
		clubInfoButton.setOnClickListener(this);
		
		zaalButton = findViewById(R.id.zaalhockey);
		zaalButton.setOnClickListener(this);

		list = getListView();
		loader = (ProgressBar)findViewById(R.id.progressbar);
		
		btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		emptyView = (TextView)findViewById(android.R.id.empty);
		
		Button btn_livescorebord = (Button)findViewById(R.id.btn_livescorebord);
		btn_livescorebord.setVisibility(Button.GONE);
		
		// Both objects must exist before initThreading, which uses them right away.
		guiThread = new Handler();
		downloadThread = Executors.newSingleThreadExecutor();

		initThreading();
	}
	
	/**
	 * shutdownNow interrupts a running download; an updateTask that runs after this gets a
	 * RejectedExecutionException, which its run method swallows.
	 */
	protected void onDestroy() {
		downloadThread.shutdownNow();
		super.onDestroy();
	}
	
	public void onClick(View v) {
		if (v.equals(btn_refresh)) {
			initThreading();
		}
		else if (v.equals(clubInfoButton)) {
			Intent i = new Intent(this, ClubInfo.class); 
			i.putExtra("clubname",  clubname);
			i.putExtra("identifier",identifier);
			startActivity(i);
		}
		else if (v.equals(zaalButton)) {
			// Opens a new instance of this activity for the same club with compid "ZAAL", so that
			// instance downloads teamlist/<identifier>/ZAAL.
			Intent i = new Intent(this, Teams.class); 
			i.putExtra("clubname",  clubname);
			i.putExtra("identifier",identifier);		
			i.putExtra("compid", "ZAAL");
			startActivity(i);
		}
		
	}
	
	/**
	 * Puts the screen in its loading state (loading text, spinner on, refresh hidden) and posts a
	 * task that, on the UI thread, cancels any pending download and submits a new DownloadFile
	 * with this activity as its callback.
	 */
	private void initThreading() {
		emptyView.setText(R.string.loading);
		loader.setVisibility(ProgressBar.VISIBLE);
		btn_refresh.setVisibility(ImageButton.GONE);
		updateTask = new Runnable() {
			public void run() {
				if(downloadPending != null) {
					downloadPending.cancel(true);
				}
				try {
					// The path joins the identifier and compid; for example, identifier 42 and
					// compid ZAAL give teamlist/42/ZAAL.
					DownloadFile df = new DownloadFile(Teams.this, "teamlist/"+identifier+"/"+compid, getApplicationContext(), false,"json");
					downloadPending = downloadThread.submit(df);
				}
				catch (RejectedExecutionException e) {}
			}
		};
		guiThread.removeCallbacks(updateTask);
		guiThread.post(updateTask);
	}

	public void setXMLFile(String file) {
		//do nothing
	}
	
	/**
	 * Passes the error text straight to updateList on the UI thread.
	 */
	public void errorDownload(final String exception) {
		guiThread.post(new Runnable() {
			public void run() {
				updateList(exception);
			}
		});
	}
	
	public void setFile(String file) {
		
		// "ioexception" and "interrupted" are error markers and "[]" is an empty result. They skip
		// parsing, and "[]" is mapped to the "EMPTY_RESULT" marker that updateList checks.
		if(file.compareTo("ioexception")==0 || file.compareTo("interrupted")==0) {
			guiSetFile(file);
			return;
		}
		else if (file.compareTo("[]")==0) {
			guiSetFile("EMPTY_RESULT");
			return;
		}
		
        // A JSONException leaves sections untouched and sends "", which updateList shows as the
        // empty message.
        try {
        	final List<LinkedList<Map<String,?>>> parsed = new LinkedList<LinkedList<Map<String,?>>>();
        	
        	int teampos =0;
			JSONObject json = new JSONObject(file);
			JSONArray internalIds = json.names();
			JSONArray teamsArray = json.toJSONArray(internalIds);
			final String[] names = new String[internalIds.length()];
			// Groups come out in key order, not JSON order. Keys are 1-based numbers, so position
			// i takes the key equal to i+1. For example, keys "2","1" put the group under "1"
			// first. If no key matches, lookup stays 0.
			for(int i = 0; i < internalIds.length(); i++) {
				int lookup = 0;
				teampos++;

				// find the group whose (1-based) key matches this position
				for(int j = 0; j < internalIds.length(); j++) {
					if((int)internalIds.getLong(j)-1 == i) {
						lookup = j;
						break;
					}	
				}
				JSONObject groupObject = teamsArray.getJSONObject(lookup);
				// Each group object holds one entry. Its key is the group name (read into names[i]
				// below) and its value is a string of teams separated by "|".
				JSONArray teamsInGroupArray = groupObject.toJSONArray(groupObject.names());
				
				String teamString = teamsInGroupArray.getString(0);
				String[] teamArray = teamString.split("\\|");
				List<Map<String,?>> section = new LinkedList<Map<String,?>>();
				for (String team : teamArray){

					// The limit -1 keeps trailing empty fields, so "7,Heren 1,A,Senior,H," still
					// yields six fields with an empty kind; each team needs at least six fields.
					String[] teamObject = team.split(",", -1);
	
					String identifier = teamObject[0];
					String name = teamObject[1];
					String group = teamObject[2];
					String age = teamObject[3];
					String sex = teamObject[4];
					String kind = teamObject[5];
									
					section.add(createObject(identifier,name,group,age,sex,kind));
					teampos++;
				}
				names[i] = groupObject.names().getString(0);				
				parsed.add((LinkedList<Map<String, ?>>) section);
			}

			// The adapters on screen read sections, so they are swapped on the UI thread.
			guiThread.post(new Runnable() {
				public void run() {
		        	ListIterator<LinkedList<Map<String,?>>> itr = sections.listIterator();
		            while(itr.hasNext()) {
		            	itr.next().clear();
		            }
		            
		        	sections.clear();
		        	sections.addAll(parsed);
		        	groupNames = names;
		        	sAdapter.notifyDataSetChanged();
				}
			});
			// This is posted after the swap on the same Handler, which runs posts in order, so
			// updateList sees the new sections.
			guiSetFile(file);
		} 
		catch (JSONException e) {
			guiSetFile("");
		}
	}
	
	private void guiSetFile(final String file) {
		guiThread.post(new Runnable() {
			public void run() {
				updateList(file);
			}
		});
	}
	
	/**
	 * Runs on the UI thread. It hides the spinner, shows refresh again and then chooses by the
	 * file string: error markers show no_internet, "EMPTY_RESULT" or "" show the empty text, and
	 * anything else is treated as a parsed result whose sections are added to sAdapter.
	 */
	private void updateList(String file) {
		loader.setVisibility(ProgressBar.GONE);
		btn_refresh.setVisibility(ImageButton.VISIBLE);
		
		if(file.compareTo("ioexception") == 0 || file.compareTo("interrupted") == 0) {
			emptyView.setText(R.string.no_internet);
		}

		else if(file.compareTo("EMPTY_RESULT")==0 || file.length() == 0) {
			emptyView.setText(R.string.empty);
		}
		else if (file.length() != 0) {

			// sections and groupNames are replaced together in setFile's posted swap, so index i
			// names section i.
			for (int i = 0; i < sections.size(); i++) {
				
				LinkedList<Map<String,?>> section = sections.get(i);
				SingleTitleAdapter adapter = new SingleTitleAdapter(this, R.layout.single_title_row, section);
				sAdapter.addSection(groupNames[i], adapter);
			}
			
			list.setAdapter(sAdapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			  @SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 
			    // The item is the map built by createObject for the tapped row; the extras below
			    // pass all six fields to MyTeam, together with the club name, club id and
			    // competition.
			    Map<String,?> one = (Map<String,?>) parent.getAdapter().getItem(position);
			   
			    Intent i = new Intent(Teams.this, MyTeam.class); 
			    i.putExtra("clubname",  clubname);
			    i.putExtra("clubid",  identifier);
			    i.putExtra("identifier",  one.get("identifier").toString());
			    i.putExtra("name", one.get("name").toString());
			    i.putExtra("group",one.get("group").toString());
			    i.putExtra("age", one.get("age").toString());
			    i.putExtra("sex", one.get("sex").toString());
			    i.putExtra("kind", one.get("kind").toString());
			    i.putExtra("comp", compid);
			    startActivity(i);
			  }
			  
		   });	
		}
	}
	
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	savedInstanceState.putString("identifier", this.identifier);
		savedInstanceState.putString("clubname", this.clubname);
    	savedInstanceState.putString("compid", this.compid);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		this.identifier = savedInstanceState.getString("identifier");
		this.clubname = savedInstanceState.getString("clubname");
		this.compid = savedInstanceState.getString("compid");
	}

}
