package com.fenravo.hockeynl.standenmotor.calender;

import com.google.api.services.calendar.model.CalendarListEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The user's calendars as loaded by {@link AsyncLoadCalendars}; filled on a background thread and
 * read on the UI thread, so access is synchronized.
 */
public class CalendarModel {

	private final List<CalendarInfo> calendars = new ArrayList<CalendarInfo>();

	/**
	 * Replaces the content with the id and summary of the given entries; null clears the model.
	 */
	public synchronized void reset(List<CalendarListEntry> entries) {
		// Cleared before the null check, so null empties the model rather than keeping old
		// calendars.
		calendars.clear();
		if (entries == null) {
			return;
		}
		for (CalendarListEntry entry : entries) {
			calendars.add(new CalendarInfo(entry.getId(), entry.getSummary()));
		}
	}

	/**
	 * Returns the calendars sorted by summary, ignoring case; a null summary sorts first.
	 */
	public synchronized CalendarInfo[] toSortedArray() {
		// Sorting a copy leaves the model's order alone and lets the caller use the array without
		// the lock.
		CalendarInfo[] array = calendars.toArray(new CalendarInfo[calendars.size()]);
		Arrays.sort(array, new Comparator<CalendarInfo>() {
			@Override
			public int compare(CalendarInfo a, CalendarInfo b) {
				if (a.summary == null || b.summary == null) {
					// Nulls sort first; two nulls compare equal, which keeps the ordering
					// consistent for Arrays.sort.
					return a.summary == null ? (b.summary == null ? 0 : -1) : 1;
				}
				return a.summary.compareToIgnoreCase(b.summary);
			}
		});
		return array;
	}
}
