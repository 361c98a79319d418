package com.fenravo.hockeynl.standenmotor.calender;

import com.google.api.client.http.HttpHeaders;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.util.DateTime;
import com.google.api.services.calendar.model.Event;
import com.google.api.services.calendar.model.EventDateTime;
import com.google.api.services.calendar.model.Events;
import com.fenravo.hockeynl.R;
import com.fenravo.hockeynl.standenmotor.ListController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Asynchronously batch inserts events into the selected calendar.
 */
public class AsyncBatchInsertEvent extends EventAsyncTask {

	private static final String TAG = "AsyncBatchInsertEvent";

	private ListController mActivity;
	private final String mID;
	/** Calendar to insert the event into. */
	private final CalendarInfo mCalendarInfo;
	/** List of events to batch insert. */
	private final List<Event> mEvents;
	/** the selected competition */
	private final String mComp;
	/** The teamList to update **/
	private final ArrayList<ListController.Teams> mTeamList;

	/**
	 * Constructs an {@link AsyncBatchInsertEvent} that inserts a new event into
	 * the user's the selected calendar for the comp and the teamlist.
	 *
	 * @param comp	The selected competition.
	 * @param calendar The calendar of the to send to.
	 * @param teamList The teamlist.
	 * @param id The id of the Team
	 */
	AsyncBatchInsertEvent(ListController activity, CalendarInfo calendar, ArrayList<ListController.Teams> teamList, String id, String comp) {
		super(activity);

		mActivity = activity; 
		mTeamList = teamList;
		mCalendarInfo = calendar;
		mID = id;
		mEvents = new ArrayList<Event>();
		mComp = comp;
		mMsg = mActivity.getResources().getString(R.string.toast_add_to_calendar_multi);;
	}

	@Override
	protected void doInBackground() throws IOException {
		Event event;
        
		// Create list of events to batch insert.
		DateTime created = new DateTime(new Date(), TimeZone.getDefault());
		for (ListController.Teams team : mTeamList) {
			String[] array = team.getProperties();
			// Properties 2 and 3 are compared with mID; only matches where the team is one of the
			// two sides are kept.
			if (!array[2].equals(mID) && !array[3].equals(mID))
				continue; 
			event = new Event();
			event.setSummary(array[4] + " - " + array[5]);
			event.setLocation(array[11] + ", " + array[12]);
			event.setCreated(created);
			
			// Event starts at the match time; its length depends on the competition.
			Date startDate = Utils.startDate(array[0],array[1],TAG) ;
			if (startDate == null) {
				startDate = new Date();
			}
			Date endDate = new Date(startDate.getTime() + Utils.duration(mComp));
			DateTime start = new DateTime(startDate, TimeZone.getDefault());
			event.setStart(new EventDateTime().setDateTime(start));

			DateTime end = new DateTime(endDate, TimeZone.getDefault());
			event.setEnd(new EventDateTime().setDateTime(end));
			
			// Create a description for the event.
			String desc = "";
			// An empty time field (array[1]) gets a "no time known" prefix in the description.
			if (!(array[1].length() > 0)) {
				desc = mActivity.getString(R.string.calendar_event_desc_notime);
			}
			desc += "\n" + mActivity.getString(R.string.calendar_event_desc, array[4],array[5]);
			event.setDescription(desc);

			mEvents.add(event);
		}
		
		Events existingEvents = null;
		try {
			// Assumes the events are in start order; with no event there is nothing to look up. Every
			// page of the range is read.
			int lastIndex = mEvents.size() - 1;
			if (!mEvents.isEmpty()) {
				String pageToken = null;
				do {
					Events page = mClient.events().list(mCalendarInfo.id).setTimeMin(mEvents.get(0).getStart().getDateTime()).setTimeMax(mEvents.get(lastIndex).getEnd().getDateTime()).setPageToken(pageToken).execute();
					if (existingEvents == null) existingEvents = page; else existingEvents.getItems().addAll(page.getItems());
					pageToken = page.getNextPageToken();
				} while (pageToken != null);
			}
		}
		catch (IOException e) {
        	e.printStackTrace();
        }
		List<Event> eventsToUpdate = new ArrayList<Event>();
		// An existing event with the same summary is updated (time, location and description) instead
		// of inserted again, to avoid duplicates.
		if (existingEvents != null && !existingEvents.isEmpty() && existingEvents.getItems() != null) {
			for (Event eventWithId : existingEvents.getItems()) {
				Iterator<Event> itr = mEvents.iterator();
				while (itr.hasNext()) {
					Event tmpEvent = itr.next();
					if (eventWithId.getSummary().equals(tmpEvent.getSummary())) {
						itr.remove();
						eventWithId.setUpdated(created);
						eventWithId.setStart(tmpEvent.getStart()).setEnd(tmpEvent.getEnd()).setLocation(tmpEvent.getLocation()).setDescription(tmpEvent.getDescription());
						eventsToUpdate.add(eventWithId);
					}
				}
			}
		}

		BatchRequest batch = mClient.batch();
		JsonBatchCallback<Event> jsonBatchCallback = new JsonBatchCallback<Event>() {
			@Override
			public void onFailure(GoogleJsonError error, HttpHeaders responseHeaders) throws IOException {

			}

			@Override
			public void onSuccess(Event result, HttpHeaders responseHeaders) throws IOException {

			}
		};		

		for (Event tmpEvent : mEvents) {
			mClient.events().insert(mCalendarInfo.id, tmpEvent).queue(batch, jsonBatchCallback);
		}
		// An empty batch (every match already in the calendar) makes execute throw IllegalStateException.
		if (!mEvents.isEmpty()) batch.execute();
		
		if (eventsToUpdate !=null && !eventsToUpdate.isEmpty()) {
			
			for (Event evtUpd : eventsToUpdate) {
				mClient.events().update(mCalendarInfo.id, evtUpd.getId(), evtUpd).queue(batch, jsonBatchCallback);
			}
			// Re-executes the batch object that already ran the inserts, now with the queued
			// updates.
			batch.execute();
		}
		
	}

	/** Batch inserts the events of the given team. */
	public static void batchInsertEvents(ListController activity, 
			CalendarInfo calender, 
			ArrayList<ListController.Teams> teamList, 
			String id,
			String comp) {
		new AsyncBatchInsertEvent(activity, calender, teamList, id, comp).execute();
	}
}
