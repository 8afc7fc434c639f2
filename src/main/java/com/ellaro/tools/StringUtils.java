package com.ellaro.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringUtils {

	private static final long MINUTE = 60;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Reads the stream whole as UTF-8 and closes it. Gives null when it cannot be read.
	 */
	public static String getString(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * The decimal value of the trimmed text; 0 when it is null, empty or not an integer.
	 */
	public static int toInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The decimal value of the trimmed text; 0 when it is null, empty or not an integer.
	 */
	public static long toLong(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The display size of a text: a character outside ASCII (Chinese, full-width) counts 2, any
	 * other 1. Null counts 0.
	 */
	public static int calcTextSize(String s) {
		if (s == null) {
			return 0;
		}
		int size = 0;
		for (int i = 0; i < s.length(); i++) {
			size += s.charAt(i) < 0x80 ? 1 : 2;
		}
		return size;
	}

	/**
	 * The integer part of a decimal text: "12.50" gives "12". Null or empty gives "0".
	 */
	public static String splitDecimalToInt(String s) {
		if (isEmpty(s)) {
			return "0";
		}
		int dot = s.indexOf('.');
		if (dot == 0) {
			return "0";
		}
		return dot < 0 ? s : s.substring(0, dot);
	}

	/**
	 * A server time in Unix seconds, relative to now: 刚刚 (under a minute), N分钟前, N小时前,
	 * N天前 (under 30 days), else yyyy-MM-dd.
	 */
	public static String getDateString(long seconds) {
		long ago = System.currentTimeMillis() / 1000 - seconds;
		if (ago < MINUTE) {
			return "刚刚";
		} else if (ago < HOUR) {
			return ago / MINUTE + "分钟前";
		} else if (ago < DAY) {
			return ago / HOUR + "小时前";
		} else if (ago < 30 * DAY) {
			return ago / DAY + "天前";
		}
		return DateUtil.formatDate(seconds, "yyyy-MM-dd");
	}
}
