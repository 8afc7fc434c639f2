package com.ellaro.tools;

import android.util.Log;

import com.ellaro.BuildConfig;

/**
 * Thin wrapper over android.util.Log. Needs no Context, so it also serves static initializers. A
 * null message is logged as "null". Debug and info lines are written only in debug builds.
 */
public class LogUtils {

	private static final String TAG = "ellaro";

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static String getStackTraceString(Throwable t) {
		return Log.getStackTraceString(t);
	}
}
