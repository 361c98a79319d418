package com.fenravo.hockeynl.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small shared helpers: MD5 hashing for cache file names, the share dialog and date formatting of
 * feed values.
 */
public final class Utils {

	/** Format of the "date_created" values in the video feed. */
	private static final String FEED_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private Utils() {
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes of value as 32 lowercase hex characters.
	 */
	public static String md5(String value) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] hash = digest.digest(value.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// The mask drops sign extension. For example byte 0xA3 (-93) >> 4 is -6, and & 0xf
				// gives 10, so 'a'. The low nibble 3 completes "a3".
				hex.append(Character.forDigit((b >> 4) & 0xf, 16));
				hex.append(Character.forDigit(b & 0xf, 16));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java and Android runtime is required to provide MD5.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Opens the system chooser to send text/plain with the given subject and text.
	 */
	public static void share(Activity activity, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser title is a fixed Dutch label.
		activity.startActivity(Intent.createChooser(intent, "Delen via"));
	}

	/**
	 * Turns a feed date ("yyyy-MM-dd HH:mm:ss") into the device's date and time format; returns the
	 * input unchanged when it is null or does not parse.
	 */
	public static String formatDate(Context context, String feedDate) {
		if (feedDate == null) {
			return null;
		}
		Date date;
		try {
			// Locale.US keeps the digits fixed. parse(String) ignores text after the seconds.
			date = new SimpleDateFormat(FEED_DATE_FORMAT, Locale.US).parse(feedDate.trim());
		} catch (ParseException e) {
			// The raw value is better shown than nothing.
			return feedDate;
		}
		// The date and time follow the device's own formats, joined by a space.
		return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(date);
	}
}
