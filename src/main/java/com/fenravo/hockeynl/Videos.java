/*
 * Lists YouTube videos from a JSON feed and opens VideosDetail for the tapped one. initThreading
 * shows the loader and posts a task that submits a DownloadFile to downloadThread. The
 * DownloadListInterface callbacks setFile and errorDownload each end in updateList on guiThread.
 * setFile passes the "ioexception" and "interrupted" markers on, turns an empty feed into
 * "EMPTY_RESULT" and a parse error into an empty string, and otherwise hands the parsed rows to
 * guiSetRows. Adverts arrive through the MAST callback and are placed in the mads_ad table.
 */
package com.fenravo.hockeynl;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenravo.hockeynl.utils.Utils;
import com.fenravo.hockeynl.widgets.ExAdapter;
import com.fenravo.hockeynl.widgets.SeparatedListAdapter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Videos extends BaseMenuListActivity implements MAST.MASTInterface, MADSInterface,
DownloadListInterface, View.OnClickListener {
    
    private static final String LOGTAG = "Videos";
    
    /**
     * Rows shown by the ExAdapter. They are replaced through guiSetRows and read in updateList.
     */
    private final List<Map<String, ?>> section_one = new LinkedList<Map<String, ?>>();
    
    private SeparatedListAdapter sAdapter;
    private ListView list;
    
    private ImageButton btn_refresh;
    private ProgressBar loader;
    private Button btn_livescorebord;
    
    /**
     * Status text for the loading, no-connection and no-videos states.
     */
    private TextView emptyView;
    
    /**
     * description_short and category are always empty strings here. The tap handler reads the
     * other eight keys.
     */
    public Map<String, ?> createObject(String description, String link, String image_url, String title, String rating,
                                       String views, String duration, String date) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("description", description);
        item.put("description_short", "");
        item.put("category", "");
        item.put("link", link);
        item.put("image", image_url);
        item.put("title", title);
        item.put("rating", rating);
        item.put("views", views);
        item.put("duration", duration);
        item.put("date", date);
        
        return item;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        tracker.start("UA-00000000-0", Constants.GOOGLE_DISPATCH_INTERVAL, this);
        
        setContentView(R.layout.videos);
        
        sAdapter = new SeparatedListAdapter(this, R.layout.section_header);
        
        TextView titleHeader = (TextView) findViewById(R.id.header_title);
        titleHeader.setText("Videos");
        
        list = getListView();
        
        loader = (ProgressBar) findViewById(R.id.progressbar);
        
        btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(this);
        
        btn_livescorebord = (Button) findViewById(R.id.btn_livescorebord);
        btn_livescorebord.setOnClickListener(this);
        
        emptyView = (TextView) findViewById(android.R.id.empty);
        
        initThreading();
        
        // Google Analytics tracking
        tracker.trackEvent("Videos", "", null, -1);
        tracker.trackPageView("/Videos");
        
        // MAST
        initMast(this, 17668, 54364);
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.btn_videos);
        item.setVisible(false);
        return true;
    }
    
    @Override
    public void onClick(View v) {
        // Refresh reruns the whole download, including the loader and status text reset.
        if (v.equals(btn_refresh)) {
            initThreading();
        } else if (v.equals(btn_livescorebord)) {
            super.startLiveScore();
        }
    }
    
    private void initThreading() {
        
        // The loader replaces the refresh button until updateList swaps them back.
        loader.setVisibility(View.VISIBLE);
        btn_refresh.setVisibility(View.GONE);
        
        emptyView.setText(R.string.loading);
        
        updateTask[THREAD_DOWNLOAD_NO] = new Runnable() {
            
            @Override
            public void run() {
                // Cancel previous download when not finished
                if (downloadPending[THREAD_DOWNLOAD_NO] != null) {
                    // Cancelling with interruption keeps a quick second refresh from leaving two
                    // downloads running.
                    downloadPending[THREAD_DOWNLOAD_NO].cancel(true);
                }
                
                try {
                    DownloadFile downloadFile = new DownloadFile(Videos.this, "showfeed/youtube",
                                                                 getApplicationContext(), false, "json");
                    // The Future is kept so the next refresh can cancel it. A
                    // RejectedExecutionException, which an ExecutorService throws after shutdown,
                    // is dropped without posting a result.
                    downloadPending[THREAD_DOWNLOAD_NO] = downloadThread.submit(downloadFile);
                } catch (RejectedExecutionException e) {}
                
            }
        };
        
        guiThread.removeCallbacks(updateTask[THREAD_DOWNLOAD_NO]);
        guiThread.post(updateTask[THREAD_DOWNLOAD_NO]);
        
    }
    
    @Override
    public void errorDownload(final String error) {
        // The error text goes through updateList's checks like any other result, on guiThread.
        guiThread.post(new Runnable() {
            public void run() {
                updateList(error);
            }
        });
    }
    
    @Override
    public void setFile(String result) {
        // Marker strings skip parsing, and "[]" counts as an empty feed.
        if (result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {
            guiSetFile(result);
        } else if (result.compareTo("[]") == 0) {
            guiSetFile("EMPTY_RESULT");
        } else {
            
            JSONArray items;
            
            try {
                JSONObject json = new JSONObject(result);
                // The items live under "responseData". A missing key or a non-array value throws
                // and lands in the catch.
                items = json.getJSONArray("responseData");
                
                // Rows are swapped in only after the JSON parses, so bad JSON keeps the previous
                // rows.
                List<Map<String, ?>> rows = new LinkedList<Map<String, ?>>();
                
                if (items.length() == 0) {
                    guiSetRows(section_one, rows, sAdapter);
                    guiSetFile("EMPTY_RESULT");
                    return;
                }
                
                for (int i = 0; i < items.length(); i++) {
                    JSONObject itemFromList = items.getJSONObject(i);
                    
                    // getString throws if any of these eight fields is missing, so one incomplete
                    // item fails the whole parse.
                    String description = itemFromList.getString("description_clean");
                    String link = itemFromList.getString("link");
                    String image_url = itemFromList.getString("image_url");
                    String title = itemFromList.getString("title");
                    String pubdate = itemFromList.getString("date_created");
                    String rating = itemFromList.getString("rating");
                    String views = itemFromList.getString("views");
                    String duration = itemFromList.getString("duration");
                    
                    // Dates are reformatted before being stored, so the detail screen receives the
                    // formatted value.
                    String finalDateTime = Utils.formatDate(this, pubdate);
                    
                    rows.add(createObject(description, link, image_url, title, rating, views, duration,
                                          finalDateTime));
                }
                guiSetRows(section_one, rows, sAdapter);
            } catch (JSONException e) {
                // An empty string makes updateList show the empty text, so no list is built.
                guiSetFile("");
                return;
            }
            
            // The raw JSON passes on as a non-empty, non-marker string, which updateList treats as
            // success.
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
     * The MADS callback does nothing on this screen. Only the MAST path places adverts.
     */
    public void setAdvertisement(final ImageButton advertisement) {
        guiThread.post(new Runnable() {
            public void run() {}
        });
    }
    
    // MAST
    public void setAdvertisement(final View adView, final boolean show) {
        // Posted so the layout change runs on guiThread.
        guiThread.post(new Runnable() {
            public void run() {
                updateAd(adView, show);
            }
        });
    }
    
    public void updateAd(View adView, boolean show) {
        TableLayout layout = (TableLayout) findViewById(R.id.mads_ad);
        // Clearing first means show=false removes the current advert, and show=true replaces it
        // rather than stacking a second one.
        layout.removeAllViews();
        if (show) {
            layout.addView(adView);
        }
        layout.requestLayout();
    }
    
    /**
     * Runs on the UI thread. Any result that is not one of the markers and not empty is taken as
     * success, and section_one is shown; an empty one (bad JSON) shows the empty text.
     */
    private void updateList(String result) {
        loader.setVisibility(View.GONE);
        btn_refresh.setVisibility(View.VISIBLE);
        
        // Both network markers share the no-internet text.
        if (result.compareTo("ioexception") == 0 || result.compareTo("interrupted") == 0) {
            
            emptyView.setText(R.string.no_internet);
            
        } else if (result.compareTo("EMPTY_RESULT") == 0) {
            
            emptyView.setText(R.string.empty);
            
        } else if (result.length() != 0) {
            
            ExAdapter exone = new ExAdapter(this, R.layout.videos_row, section_one, false);
            // Each success replaces the one unnamed section, so a refresh shows the rows once.
            sAdapter.addSection("", exone);
            
            list.setAdapter(sAdapter);
            
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Adapter adapter = parent.getAdapter();
                    // Row maps come from createObject, so all eight keys read below are present.
                    Map<String, ?> one = (Map<String, ?>) adapter.getItem(position);
                    
                    Intent i = new Intent(Videos.this, VideosDetail.class);
                    i.putExtra("title", one.get("title").toString());
                    i.putExtra("date", one.get("date").toString());
                    i.putExtra("description", one.get("description").toString());
                    i.putExtra("image", one.get("image").toString());
                    i.putExtra("link", one.get("link").toString());
                    i.putExtra("rating", one.get("rating").toString());
                    i.putExtra("views", one.get("views").toString());
                    i.putExtra("duration", one.get("duration").toString());
                    startActivity(i);
                }
            });
        } else {
            
            emptyView.setText(R.string.empty);
            
        }
    }
    
    /**
     * XML results are not used, because the feed is requested as json.
     */
    @Override
    public void setXMLFile(String data) {}
    
}
