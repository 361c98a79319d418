package com.fenravo.hockeynl.standenmotor.calender;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.standenmotor.ListController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Asynchronously inserts a new event into the user's the selected calendar.
 */
public class AsyncInsertEvent extends EventAsyncTask {

	/** Calendar to insert the event into. */
	private final CalendarInfo mCalendar;

	/** Event to insert. */
	private final Event mEvent;

	/**
	 * Constructs an {@link AsyncInsertEvent} that inserts a new event into
	 * the user's the selected calendar.
	 *
	 * @param activity Activity to use.
	 * @param calendar The calendar of the to send to.
	 * @param event The event to send to the calendar
	 */
	AsyncInsertEvent(ListController activity, CalendarInfo calendar, Event event) {
		super(activity);

		mCalendar = calendar;
		mEvent = event;
		// mSummary is set before mMsg because the toast text includes it.
		mSummary = event.getSummary();
		mMsg = activity.getResources().getString(R.string.toast_add_to_calendar_one,mSummary);
	}

	@Override
	protected void doInBackground() throws IOException {
		List<Event> eventsToUpdate = new ArrayList<Event>();
		try {
			// Lists the whole calendar, page by page, without a time range; a failed listing falls
			// through to a plain insert.
			String pageToken = null;
			do {
				Events page = mClient.events().list(mCalendar.id).setPageToken(pageToken).execute();
			
				if (page != null && page.getItems() != null && !page.getItems().isEmpty()) {
					for (Event eventWithId : page.getItems()) {
						if (eventWithId != null && eventWithId.getSummary() != null && eventWithId.getSummary().equals(mSummary)) {
							eventsToUpdate.add(eventWithId);
						}
					}
				}
				pageToken = page.getNextPageToken();
			} while (pageToken != null);
		}catch (IOException e) {
        	e.printStackTrace();
        }
		// Events with the same summary are touched rather than duplicated; mEvent is inserted only
		// if none exist.
		if (!eventsToUpdate.isEmpty()) {
			DateTime updated = new DateTime(new Date(), TimeZone.getDefault());
			BatchRequest batch = mClient.batch();
			for (Event evt : eventsToUpdate) {
				evt.setUpdated(updated);
				mClient.events().update(mCalendar.id, evt.getId(), evt).queue(batch, new JsonBatchCallback<Event>() {
					@Override
					public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) throws IOException {
						throw new IOException(error.getMessage());
					}

					@Override
					public void onSuccess(Event result, HttpHeaders responseHeaders) throws IOException {

					}
				});
			}		
			batch.execute();
		}
		else {
			mClient.events().insert(mCalendar.id, mEvent).execute();
		}
	}

	/** Inserts the event with the given name. */
	public static void insertEvent(ListController activity, CalendarInfo calender, Event event) {
		new AsyncInsertEvent(activity, calender, event).execute();
	}
}
