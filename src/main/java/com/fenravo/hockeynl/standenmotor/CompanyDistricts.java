/*
 * Shows the company-competition districts, downloaded afresh on every start and on each refresh
 * press, with no local storage. initThreading queues a DownloadFile for the districts path.
 * setFile parses the reply into row maps, hands them to guiSetRows to refill section_one, then
 * posts a result string through guiThread to updateList, which attaches the section adapter.
 * Picking a district starts Companies with that district's identifier and name.
 */
package com.fenravo.hockeynl.standenmotor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenravo.hockeynl.BaseListActivity;
import com.fenravo.hockeynl.Constants;
import com.fenravo.hockeynl.DownloadFile;
import com.fenravo.hockeynl.DownloadListInterface;
import com.fenravo.hockeynl.MADSInterface;
import com.fenravo.hockeynl.R;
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

public class CompanyDistricts extends BaseListActivity implements MADSInterface, DownloadListInterface, View.OnClickListener {
	private static final String LOGTAG = "Teams";
	private ListView list;
	private TextView emptyView;
	private ProgressBar loader;
	private ImageButton btn_refresh;
	private SeparatedListAdapter sAdapter;
	
	/**
	 * Read by the adapter; refilled on the UI thread with the rows parsed on the download thread.
	 */
	private List<Map<String, ?>> section_one = new LinkedList<Map<String, ?>>();
	
	/**
	 * One row is a map with keys identifier and name; SingleTitleAdapter shows it and the click
	 * handler reads both keys back with toString.
	 */
	public Map<String, ?> createObject(String identifier, String name) {
		Map<String, String> section_object_one;
		section_object_one = new HashMap<String, String>();
		section_object_one.put("identifier", identifier);
		section_object_one.put("name", name);
		
		return section_object_one;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    tracker.start("UA-00000000-0",Constants.GOOGLE_DISPATCH_INTERVAL,this);
		
		initMads("Teams", this, "YOUR_MADS_APP_SECRET", "YOUR_MADS_ZONE_ID", this);

		// Created once before setContentView and reused by every successful load, which is what
		// lets addSection replace the earlier section.
		sAdapter	= new SeparatedListAdapter(this, R.layout.section_header);

		setContentView(R.layout.standenmotor_company_districts);

		// update default header
		final TextView textview = (TextView) findViewById(R.id.header_title);
        textview.setText("Bedrijfscompetitie");

        list	= getListView();
        loader	= (ProgressBar)findViewById(R.id.progressbar);
        btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);
        emptyView 	= (TextView) findViewById(android.R.id.empty);
        
        final Button btnlivescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btnlivescorebord.setVisibility(View.GONE);
        
		initThreading();

	}

	public void onClick(View v) {
		if(v.equals(btn_refresh)) {
			initThreading();
		}
	}
	
	/**
	 * The same loading sequence as in Companies, but without a progress dialog, so a refresh press
	 * only swaps the button for the loader.
	 */
	private void initThreading() {		
		loader.setVisibility(View.VISIBLE);
		btn_refresh.setVisibility(View.GONE);
		emptyView.setText(R.string.loading);
		
		updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
			public void run() {
				if(downloadPending[THREAD_DOWNLOAD_NO] != null) {
					downloadPending[THREAD_DOWNLOAD_NO].cancel(true);
				}
				try {
					DownloadFile downloadTask = new DownloadFile(CompanyDistricts.this, "companydistricts", getApplicationContext(), false, "json");
					downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(downloadTask);
				} catch (RejectedExecutionException e) {}
			}
		};

		guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
	}
	
	public void setAdvertisement(ImageButton ad) {}

	public void errorDownload(final String result) {
		guiThread.post(new Runnable() {
			public void run() {
				updateList(result);
			}
		});
	}

	public void setXMLFile(String xml) {
	}
	
	/**
	 * Example: {"responseData":[{"identifier":"12","name":"Noord"}]} yields one map with those two
	 * values, which guiSetRows puts into section_one before the raw JSON text is posted as the
	 * result. A JSONException posts "" and leaves section_one as it was.
	 */
	public void setFile(String result) {
		if(result.compareTo("ioexception") != 0 && result.compareTo("interrupted") != 0) {
			// handle JSON		
			JSONArray data_results;
			try {
				JSONObject jObject = new JSONObject(result);
				data_results = jObject.getJSONArray("responseData");
				
				List<Map<String, ?>> rows = new LinkedList<Map<String, ?>>();
				
				if(data_results.length() == 0) {
					// The empty list is still pushed, so districts from an earlier load do not
					// remain in section_one.
					guiSetRows(section_one, rows, sAdapter);
					guiSetFile("EMPTY_RESULT");
					
					return;
				}

				for (int i = 0; i < data_results.length(); ++i) {
					JSONObject i_result = data_results.getJSONObject(i);

					String identifier = i_result.getString("identifier");
					String name = i_result.getString("name");
					
					rows.add(createObject(identifier, name));
					
				}
				guiSetRows(section_one, rows, sAdapter);
			}
			catch (JSONException e) {
				guiSetFile("");
				
				return;
			}
			guiSetFile(result);
		}
		else {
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
	 * Unlike Companies, "" from a parse failure shows the empty text here too. Any other string
	 * only re-attaches the adapter; the rows it shows come from section_one, not from result.
	 */
	private void updateList(String result) {
		loader.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);

		if(result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {
			emptyView.setText(R.string.no_internet);
		}
		else if(result.compareTo("EMPTY_RESULT") == 0 || result.length() == 0) {
			emptyView.setText(R.string.empty);
		}
		else if(result.length() != 0) {
			/*
			 * section one
			 */
			SingleTitleAdapter exone = new SingleTitleAdapter(this, R.layout.single_title_row, section_one);
			// Every successful load puts the section under the same name, so it replaces the one
			// added before and the districts are listed once.
			sAdapter.addSection("", exone);
			list.setAdapter(sAdapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Items are the maps built by createObject; their values become the identifier
					// and name extras that Companies.onCreate requires.
					@SuppressWarnings("unchecked")
					Map<String, ?> one = (Map<String, ?>)parent.getAdapter().getItem(position);
					
			        Intent i = new Intent(CompanyDistricts.this, Companies.class);
			        
			        i.putExtra("identifier", one.get("identifier").toString());
			        i.putExtra("name", one.get("name").toString());
			        startActivity(i);
				}
			});

		}
	}
}
