package com.fenravo.hockeynl.standenmotor.calender;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers for putting schedule rows into a Google calendar: match start and length, and error
 * reporting from background tasks.
 */
public final class Utils {

	/** Match length of indoor ("ZAAL") matches in milliseconds. */
	private static final long DURATION_ZAAL = 60 * 60 * 1000L;
	/** Match length of all other competitions in milliseconds. */
	private static final long DURATION_FIELD = 90 * 60 * 1000L;

	private Utils() {
	}

	/**
	 * Parses a schedule date ("dd-MM-yyyy") and time ("HH:mm") in the default time zone. An empty
	 * time gives the date at 00:00; returns null when the values do not parse.
	 */
	public static Date startDate(String date, String time, String tag) {
		if (date == null) {
			return null;
		}
		boolean noTime = time == null || time.trim().length() == 0;
		String text = noTime ? date.trim() : date.trim() + " " + time.trim();
		// Locale.US keeps the pattern's digits fixed whatever the device locale.
		SimpleDateFormat format = new SimpleDateFormat(noTime ? "dd-MM-yyyy" : "dd-MM-yyyy HH:mm", Locale.US);
		// Strict parsing rejects a day such as 31-02 rather than rolling it into March.
		format.setLenient(false);
		// The whole text must be consumed, so trailing garbage counts as unparseable too.
		ParsePosition position = new ParsePosition(0);
		Date start = format.parse(text, position);
		// A null result or unused characters, such as text after the minutes, count as
		// unparseable.
		if (start == null || position.getIndex() != text.length()) {
			Log.w(tag, "Unparseable match date: " + text);
			return null;
		}
		return start;
	}

	/**
	 * Match length in milliseconds: 60 minutes for "ZAAL", 90 minutes otherwise.
	 */
	public static long duration(String comp) {
		// A null or any other comp gets the 90 minute field length.
		return "ZAAL".equals(comp) ? DURATION_ZAAL : DURATION_FIELD;
	}

	/**
	 * Logs the error and shows its message in a toast; safe to call from a background thread.
	 */
	public static void logAndShow(final Activity activity, String tag, Throwable t) {
		Log.e(tag, "Error", t);
		// Some exceptions carry no message; toString() then gives at least the class name.
		final String message = t.getMessage() != null ? t.getMessage() : t.toString();
		// runOnUiThread runs at once when already on the UI thread, and is queued otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
