package com.fenravo.hockeynl.standenmotor.calender;

/**
 * Id and title of one of the user's Google calendars, as shown in the calendar chooser.
 */
public class CalendarInfo {

	/** Calendar id used in Calendar API calls. */
	public final String id;

	/** Title shown to the user. */
	public final String summary;

	public CalendarInfo(String id, String summary) {
		this.id = id;
		this.summary = summary;
	}

	@Override
	public String toString() {
		// List adapters that display toString() show the calendar title.
		return summary;
	}
}
