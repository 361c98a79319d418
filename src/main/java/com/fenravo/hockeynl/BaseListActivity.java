/*
 * ListActivity counterpart of BaseActivity, with the same tracker, GUI handler, two-slot task
 * arrays, initMads and initMast. It adds guiSetRows, which lets a background task hand finished
 * rows to a list adapter. The pool is created in onCreate and shut down with shutdownNow in
 * onDestroy, so a submit after that fails and initMads swallows the rejection.
 */
package com.fenravo.hockeynl;

import android.app.Activity;
import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class BaseListActivity extends ListActivity {

    public GoogleAnalyticsTracker tracker;
    public Handler guiThread;
    public ExecutorService downloadThread;

    public int THREAD_DOWNLOAD_NO = 0;
    public int THREAD_MADS_NO = 1;
    int threads = 2;

    public Runnable[] updateTask = new Runnable[threads];
    /**
     * Holds the latest Future per slot so that a newer request can cancel the older one. Index it
     * with THREAD_DOWNLOAD_NO or THREAD_MADS_NO, because the array has only two entries.
     */
    public Future<?>[] downloadPending = new Future[threads];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = GoogleAnalyticsTracker.getInstance();
        guiThread = new Handler();
        downloadThread = Executors.newFixedThreadPool(threads);
    }

    public void initMads(final String LOGTAG, final MADSInterface caller, final String SECRET, final String PUBLISHER_ID, final Activity activity) {
        updateTask[THREAD_MADS_NO] = new Runnable() {
            public void run() {
                if (downloadPending[THREAD_MADS_NO] != null) {
                    downloadPending[THREAD_MADS_NO].cancel(true);
                }
                try {
                    MADS mads = new MADS(caller, SECRET, PUBLISHER_ID, activity);
                    downloadPending[THREAD_MADS_NO] = downloadThread.submit(mads);
                } catch (RejectedExecutionException ree) {
                }
            }
        };
        guiThread.removeCallbacks(updateTask[THREAD_MADS_NO]);
        guiThread.post(updateTask[THREAD_MADS_NO]);
    }

    public MAST initMast(MAST.MASTInterface caller, int site, int zone) {
        return new MAST(this, caller, site, zone, -1, 100);
    }

    /**
     * Called off the GUI thread: the list behind an adapter on screen takes the new rows on the GUI
     * thread, before anything posted after this.
     */
    public void guiSetRows(final List<Map<String, ?>> list, final List<Map<String, ?>> rows, final BaseAdapter adapter) {
        guiThread.post(new Runnable() {
            public void run() {
                // Clearing and refilling keeps the same list object the adapter holds. If rows
                // were that same list, clear would empty it and nothing would be added back. rows
                // is read only when this runs, so the caller should not change it afterwards.
                list.clear();
                list.addAll(rows);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        downloadThread.shutdownNow();
        super.onDestroy();
    }
}
