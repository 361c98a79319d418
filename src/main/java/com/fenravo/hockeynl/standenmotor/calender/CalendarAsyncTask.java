/*
 * Base for background calendar API calls that share the activity's model and client. onPreExecute
 * increments the activity's numAsyncTasks and shows the progress bar. The framework's
 * doInBackground calls the subclass's IOException-throwing doInBackground and returns true when it
 * completes. onPostExecute decrements the counter and hides the bar only when the counter reaches
 * zero, so overlapping tasks keep it visible.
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
abstract class CalendarAsyncTask extends AsyncTask<Void, Void, Boolean> {

	protected final ListController mActivity;
	protected final CalendarModel mModel;
	protected final Calendar mClient;
	private final View mProgressBar;

	CalendarAsyncTask(ListController activity) {
		this.mActivity = activity;
		this.mModel = activity.model;
		this.mClient = activity.clientCalender;
		// The progress bar lives in the parent activity's layout, so activity.getParent() must not
		// be null.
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
		try {
			doInBackground();
			return true;
		} catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
			mActivity.showGooglePlayServicesAvailabilityErrorDialog(
					availabilityException.getConnectionStatusCode());

		} catch (UserRecoverableAuthIOException userRecoverableException) {
			// REQUEST_AUTHORIZATION tells the activity the result comes from an auth recovery.
			mActivity.startActivityForResult(
					userRecoverableException.getIntent(), ListController.REQUEST_AUTHORIZATION);

		} catch (IOException e) {
			Utils.logAndShow(mActivity, "Teams", e);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		if (--mActivity.numAsyncTasks == 0) {
			mProgressBar.setVisibility(View.GONE);
		}
		
		if (success) {
		}
	}

	protected abstract void doInBackground() throws IOException;
}
