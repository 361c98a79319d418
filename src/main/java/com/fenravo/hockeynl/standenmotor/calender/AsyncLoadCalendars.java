/*
 * Fetches the user's calendar list, asking only for each calendar's id and summary, and loads it
 * into the shared model through mModel.reset. After the base class updates the task count and
 * progress bar, onPostExecute calls showCalenderList with the batch flag given to run, whether or
 * not the fetch succeeded.
 */
package com.fenravo.hockeynl.standenmotor.calender;

import com.google.api.services.calendar.model.CalendarList;
import com.fenravo.hockeynl.standenmotor.ListController;

import java.io.IOException;

/**
 * Asynchronously load the calendars.
 */
public class AsyncLoadCalendars extends CalendarAsyncTask {

	private ListController mListController;
	private boolean mIsBatch;
	
	public AsyncLoadCalendars(ListController listController, boolean isBatch) {
		super(listController);
		mListController = listController;
		mIsBatch = isBatch;
	}

	@Override
	protected void doInBackground() throws IOException {
		CalendarList feed = mClient.calendarList().list()
			.setFields("items(id,summary)")
			.execute();
		mModel.reset(feed.getItems());
	}

	@Override
	protected void onPostExecute(Boolean success) {
		super.onPostExecute(success);
		mListController.showCalenderList(mIsBatch);		
	}

	public static void run(ListController listController, boolean isBatch) {
		new AsyncLoadCalendars(listController, isBatch).execute();		
	}
}
