package com.fenravo.hockeynl.fluittoolkit.helpers;

public class Formatter {
	
	/**
	 * Formats milliseconds as "mm:ss.t" with one tenths digit; for example 125340 gives "02:05.3",
	 * since 340 / 100 is 3 in integer division.
	 */
	public static String formatElapsedTime(long elapsedTime) {
		int elapsedTimeAsArray[] = parseElapsedTime(elapsedTime);
		String elapsedTimeAsString = String.format("%02d:%02d.%d",
				elapsedTimeAsArray[0], elapsedTimeAsArray[1],
				elapsedTimeAsArray[2] / 100);
		return elapsedTimeAsString;
	}

	/**
	 * Returns {minutes, seconds, milliseconds}; minutes are not wrapped into hours, so 3725000
	 * gives {62, 5, 0}.
	 */
	public static int[] parseElapsedTime(long elapsedTime) {
		// The cast binds before the division, so the long is truncated to int first; values above
		// Integer.MAX_VALUE milliseconds come out wrong.
		int elapsedTimeInSeconds = (int) elapsedTime / 1000;
		int minutes = elapsedTimeInSeconds / 60;
		int seconds = elapsedTimeInSeconds % 60;
		int milliseconds = (int) elapsedTime % 1000;

		int[] elapsedTimeAsArray = { minutes, seconds, milliseconds };

		return elapsedTimeAsArray;
	}
	
}
