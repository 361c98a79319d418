package com.fenravo.hockeynl.standenmotor.calender;

import android.os.AsyncTask;

import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.Events;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Asynchronously finds all events in the selected calendar that match the
 * summary.
 */
public class AsyncFindEvent extends AsyncTask<Void, Void, List<Event>> {

	/** Summary of the event we'll search for */
	private String title;

	/** Calendar to search. */
	private CalendarInfo info;

	/**
	 * Shared calendar client supplied by the caller.
	 */
	private final Calendar client;
	
	/**
	 * Constructs an {@link AsyncFindEvent} that finds all events in the given
	 * calendar that match the title.
	 */
	public AsyncFindEvent(CalendarInfo calendar, String title, Calendar client) {
		this.title = title;
		info = calendar;
		this.client = client;
	}

	@Override
	protected List<Event> doInBackground(Void... ignored) {
		List<Event> eventList = null;
		try {
			// setQ is a free-text search, so results are filtered below on an exact summary match.
			Events feed = client.events().list(info.id)
					.setQ(title) // search parameter
					.setFields("items(id,summary)") // optimize response
					.execute();
			eventList = new ArrayList<Event>();
			// A feed without matches has no items; a result may have no summary.
			if (feed.getItems() != null) {
				for (Event event : feed.getItems()) {
					if (event.getSummary() != null && event.getSummary().equals(title)) {
						eventList.add(event);
					}
				}
			}
			// Returns null both when nothing matched and on an IO failure.
			if (eventList.isEmpty())
				return null;
			return eventList;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return eventList;
	}
}
