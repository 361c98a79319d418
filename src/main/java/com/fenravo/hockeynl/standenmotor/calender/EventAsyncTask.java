/*
 * Base for background calendar event writes, with the same task counting and progress-bar handling
 * as CalendarAsyncTask. Subclasses set mMsg, which is shown as a toast only when doInBackground
 * finishes without an exception, and mSummary. The static mutex makes event tasks of every
 * subclass run their calendar calls one at a time.
 */
package com.fenravo.hockeynl.standenmotor.calender;

import android.os.AsyncTask;
import android.view.View;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.calendar.Calendar;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.standenmotor.ListController;

import java.io.IOException;

/**
 * Boilerplate for a background task to perform calendar API calls.
 * Shows/hides the progress bar when the task starts/ends, handles IO error,
 * ensures the number of concurrent tasks is updated.
 * 
 */
public abstract class EventAsyncTask extends AsyncTask<Void, Void, Boolean> {

	protected final ListController mActivity;
	protected final Calendar mClient;
	private final View mProgressBar;
	protected String mMsg;
	/**
	 * Summary of the event being written, set by subclasses such as AsyncInsertEvent, which match
	 * existing events against it.
	 */
	protected String mSummary;
	/**
	 * Static, so it is shared by all instances. A second task waits until the first finishes its
	 * list-then-insert-or-update sequence, which keeps two tasks from both finding no existing
	 * event and inserting it twice.
	 */
	private static Object mutex = new Object();

	EventAsyncTask(ListController activity) {
        this.mActivity = activity;
        this.mClient = activity.clientCalender;
        mProgressBar = activity.getParent().findViewById(R.id.progressbar);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mActivity.numAsyncTasks++;
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected final Boolean doInBackground(Void... voids) {
    	synchronized (mutex) {
	        try {
	            doInBackground();
	            return true;
	        } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
	        	mActivity.showGooglePlayServicesAvailabilityErrorDialog(
	        			availabilityException.getConnectionStatusCode());
	
	        } catch (UserRecoverableAuthIOException userRecoverableException) {
	        	mActivity.startActivityForResult(
	                    userRecoverableException.getIntent(), ListController.REQUEST_AUTHORIZATION);
	
	        } catch (IOException e) {
	            Utils.logAndShow(mActivity, "Teams", e);
	        }
	        return false;
    	}
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (--mActivity.numAsyncTasks == 0) {
            mProgressBar.setVisibility(View.GONE);
        }
        
        // Failure paths have already reported their error inside doInBackground, so the toast only
        // confirms success.
        if (success) {
        	mActivity.showToast(mMsg);
        }
    }

    protected abstract void doInBackground() throws IOException;
}
