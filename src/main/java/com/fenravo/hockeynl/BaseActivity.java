/*
 * Base screen that gives subclasses an analytics tracker, a Handler on the thread running onCreate
 * (the GUI thread) and a two-thread pool for background work. Slots in updateTask and
 * downloadPending are picked by THREAD_DOWNLOAD_NO (0) or THREAD_MADS_NO (1). initMads posts a
 * task to the handler that cancels the previous ad future and submits a fresh MADS, and onDestroy
 * stops the pool. Subclasses must call super.onCreate before using any of these fields.
 */
package com.fenravo.hockeynl;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public class BaseActivity extends Activity {

    public GoogleAnalyticsTracker tracker;
    public Handler guiThread;
    public ExecutorService downloadThread;

    public int THREAD_DOWNLOAD_NO = 0;
    public int THREAD_MADS_NO = 1;
    int threads = 2;

    public Runnable[] updateTask = new Runnable[threads];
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
                    // cancel(true) interrupts the earlier ad request if it is still running.
                    downloadPending[THREAD_MADS_NO].cancel(true);
                }
                try {
                    MADS mads = new MADS(caller, SECRET, PUBLISHER_ID, activity);
                    // submit throws RejectedExecutionException once onDestroy has shut the pool
                    // down, and the ad request is then dropped.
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

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts running tasks and makes later submits fail.
        downloadThread.shutdownNow();
        super.onDestroy();
    }
}
