package com.ellaro.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Formats a server time, given in Unix seconds.
	 */
	public static String formatDate(long seconds, String pattern) {
		return getDateFormat(seconds * 1000, pattern);
	}

	/**
	 * Formats a time given in milliseconds.
	 */
	public static String getDateFormat(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * An elapsed time in milliseconds as HH:mm:ss, e.g. 3723000 gives "01:02:03".
	 */
	public static String showTimeCount(long millis) {
		long seconds = Math.max(0, millis / 1000);
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
				seconds % 60);
	}
}
