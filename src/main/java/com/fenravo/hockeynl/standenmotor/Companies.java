/*
 * Lists the companies of one district from the local database, refilling that table from a
 * download when it holds none for the district or when the refresh button is pressed. onCreate
 * takes the district from saved state or the launching intent, plus a search query when a search
 * launched it, then either calls initThreading or goes straight to updateList. initThreading
 * queues a DownloadFile on the inherited download executor. Its outcome returns through setFile or
 * errorDownload, and both reach updateList by posting to guiThread. The result string is either
 * one of the sentinels "ioexception", "interrupted", "EMPTY_RESULT" or "", or any other text
 * meaning the database holds rows to show.
 */
package com.fenravo.hockeynl.standenmotor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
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
import com.fenravo.hockeynl.widgets.CompaniesDBAdapter;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Companies extends BaseMenuListActivity implements
		MAST.MASTInterface, MADSInterface, DownloadListInterface, View.OnClickListener {
	private static final String LOGTAG = "Companies";
	private ListView list;
	private	DatabaseHelper dbHelper;
	/**
	 * Filter passed to getCompanies: the query of a search launch, otherwise the empty string.
	 */
	private String searchKeywords;
	private TextView emptyView;
	private ProgressBar loader;
	private ImageButton btn_refresh;
	/**
	 * Created only by a refresh click and dismissed in updateList; it stays null when the
	 * first-visit download runs, hence the null check there.
	 */
	private ProgressDialog m_ProgressDialog = null;
    static final String[] ALPHABET = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
    	"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private static String[] FROM = { "name" };
	private static int[] TO = { R.id.name };
	
	/**
	 * The district key for every database call and for the download path, kept across recreation
	 * by onSaveInstanceState.
	 */
	private String district_identifier;
	private String district_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    tracker.start("UA-00000000-0",Constants.GOOGLE_DISPATCH_INTERVAL,this);
		initMads("Companies", this, "YOUR_MADS_APP_SECRET", "YOUR_MADS_ZONE_ID", this);
		
    	// A restored state takes priority over the launching intent, so the district survives
    	// recreation; a fresh launch requires "identifier" and "name" extras (a search intent
    	// carries them in its app data, see startSearch), or getExtras() yields null and this throws.
    	if(savedInstanceState != null) {
    		district_identifier = savedInstanceState.getString("identifier");
    		district_name = savedInstanceState.getString("name");
    	}
    	else {
	    	Bundle extras = getIntent().hasExtra(SearchManager.APP_DATA) ? getIntent().getBundleExtra(SearchManager.APP_DATA) : getIntent().getExtras();
			district_identifier = extras.getString("identifier");
			district_name = extras.getString("name");
    	}

		// Typing on this screen opens the local search UI, which goes through startSearch below.
		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

		// Get the intent, verify the action and get the query
		Intent intent = getIntent();
		if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
			searchKeywords = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					Constants.AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
			suggestions.saveRecentQuery(searchKeywords, null);

			Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
			if (appData != null) {
				appData.getString("demo_key");
			}
		}
		else {
			searchKeywords = "";
		}

		setContentView(R.layout.standenmotor_companies);

		// update default header
		final TextView textview = (TextView) findViewById(R.id.header_title);
        textview.setText("Selecteer bedrijf");

        list	= getListView();
        loader	= (ProgressBar)findViewById(R.id.progressbar);
        btn_refresh = (ImageButton)findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);
        emptyView 	= (TextView) findViewById(android.R.id.empty);
        
        final Button btnlivescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btnlivescorebord.setVisibility(View.GONE);

		// createDataBase must succeed before openDataBase; its IOException becomes an Error, so
		// creation stops rather than continuing without a database.
		dbHelper = new DatabaseHelper(this);
		try {
			dbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}
		try {
			dbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		
		// Do we have companies for this district in the database?
		long companyCount = dbHelper.countCompanies(district_identifier);
		// Zero stored rows means nothing has been fetched for this district yet, so the list waits
		// for a download; otherwise stored rows show at once and only the refresh button downloads
		// again.
		if(companyCount == 0) {
			initThreading();
		}
		else {
			// Any non-empty string that is not a sentinel makes updateList query the database, so
			// this value only selects that branch.
			updateList("dummydata");
		}
	}
	
	/**
	 * The adapter's cursor reads from this database, so it is released before the helper is
	 * closed.
	 */
	protected void onDestroy() {
		if(getListAdapter() != null) {
			((CompaniesDBAdapter)getListAdapter()).changeCursor(null);
		}
		dbHelper.close();
		super.onDestroy();
	}
	
	/**
	 * The search intent carries only the query, so the district goes along as its app data.
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
		Bundle district = new Bundle();
		district.putString("identifier", district_identifier);
		district.putString("name", district_name);
		super.startSearch(initialQuery, selectInitialQuery, district, globalSearch);
	}
	
	public boolean onPrepareOptionsMenu(Menu menu) {

		menu.findItem(R.id.btn_companycompetition).setVisible(false);

		return true;
	}
	
	public void onClick(View v) {
		if(v.equals(btn_refresh)) {
		
			m_ProgressDialog = ProgressDialog.show(Companies.this, "Bijwerken bedrijven", "Dit kan even duren ...", true);

			initThreading();
		}
	}
	
	/**
	 * Puts the screen into its loading state and posts a task that cancels any download still
	 * pending in the inherited THREAD_DOWNLOAD_NO slot, with interruption, then submits one for
	 * this district. If the executor rejects the task, the exception is dropped, no callback
	 * follows and the loader stays visible.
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
					DownloadFile downloadTask = new DownloadFile(Companies.this, "companyteams/"+district_identifier, getApplicationContext(), false, "json");
					downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(downloadTask);
				} catch (RejectedExecutionException e) {}
			}
		};
		guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
		guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
	}
	
	public void setAdvertisement(ImageButton ad) {}
		
	public void setAdvertisement(View adView, boolean success) {}

	/**
	 * The string goes to updateList unchanged; a non-empty value other than the sentinels would
	 * make it list the stored rows instead of an error text.
	 */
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
	 * Expects {"responseData":[{"identifier":…,"name":…},…]} and writes each entry as a company of
	 * this district before posting, so the query in updateList sees the new rows. A sentinel
	 * passes straight through; a JSONException posts "".
	 */
	public void setFile(String result) {
		if(result.compareTo("ioexception") != 0 && result.compareTo("interrupted") != 0) {
			// handle JSON		
			JSONArray data_results;
			try {
				JSONObject jObject = new JSONObject(result);
				data_results = jObject.getJSONArray("responseData");
				if(data_results.length() == 0) {
					guiSetFile("EMPTY_RESULT");
					
					return;
				} else if(data_results.length() > 0) {
					// Old rows are deleted only once the reply holds at least one company, so an
					// empty reply posts "EMPTY_RESULT" and leaves the stored companies in place.
					dbHelper.deleteCompanies(district_identifier);
				}
				
				for (int i = 0; i < data_results.length(); ++i) {
					JSONObject i_result = data_results.getJSONObject(i);

					String identifier = i_result.getString("identifier");
					String name = i_result.getString("name");
					
					dbHelper.insertCompany(district_identifier, identifier, name);
				}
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
	 * Runs on guiThread. "ioexception" and "interrupted" show the no-internet text and
	 * "EMPTY_RESULT" the empty text; "" matches no branch, so only the loader is hidden and the
	 * list and message stay as they were. Any other string rebuilds the adapter from getCompanies,
	 * filtered by searchKeywords.
	 */
	private void updateList(String result) {
		if(m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
		}

		loader.setVisibility(View.GONE);
		btn_refresh.setVisibility(View.VISIBLE);

		if(result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {
			emptyView.setText(R.string.no_internet);
		}
		else if(result.compareTo("EMPTY_RESULT") == 0) {
			emptyView.setText(R.string.empty);
		}
		else if(result.length() != 0) {
			Cursor companies = dbHelper.getCompanies(district_identifier, searchKeywords);
			// The adapter this one replaces closes its cursor.
			if(getListAdapter() != null) {
				((CompaniesDBAdapter)getListAdapter()).changeCursor(null);
			}
		    CompaniesDBAdapter adapter = new CompaniesDBAdapter(Companies.this, R.layout.single_title_row, companies, FROM, TO);
			setListAdapter(adapter);
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					Cursor _cursor = (Cursor)parent.getItemAtPosition(position);
					
		            int columnIndex = _cursor.getColumnIndex(BaseColumns._ID);
		            String identifier = _cursor.getString(columnIndex);

		            columnIndex = _cursor.getColumnIndex("name");
		            String name = _cursor.getString(columnIndex);
					
			        Intent i = new Intent(Companies.this, MyTeam.class);
			        i.putExtra("clubname", "");
			        i.putExtra("name", name);
			        // The district identifier goes out as clubid, and age, sex, kind and comp are
			        // the same fixed values for every company; clubname and group are empty.
			        i.putExtra("clubid", district_identifier);
			        i.putExtra("identifier", identifier);
			        i.putExtra("group", "");
			        i.putExtra("age", "011");
			        i.putExtra("sex", "9");
			        i.putExtra("kind", "BEDRIJFSCOMPETITIE");
			        i.putExtra("comp", "Bedrijf");
			        startActivity(i);
				}
			});
		}
	}
	
    /**
     * Only the district is saved; the query comes back from the intent and the rows from the
     * database.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("identifier", district_identifier);
        outState.putString("name", district_name);
        super.onSaveInstanceState(outState);
    }
    
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	district_identifier = savedInstanceState.getString("identifier");
    	district_name = savedInstanceState.getString("name");
    }
}
