/*
 * Every method reads or writes one private preferences file through getPreferences. Writes use
 * commit, which blocks until the value is stored. setVisible3GTips saves its flag under a fixed
 * key, which reads back as false until it is set.
 */
package com.ellaro.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings in their own preferences file, apart from "user_pref" and "globalConfig", so
 * they outlive a switch of account.
 */
public class GPreferencesUtils {

	private static final String PREF_NAME = "GPreferences";
	private static final String KEY_VISIBLE_3G_TIPS = "visible3GTips";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key) {
		// Keys never written read as false.
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit returns only after the write finishes, so a value read right after it sees the
		// new value.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getPreferences(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	public static void putString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Whether the mobile-data tip is shown again before playback.
	 */
	public static void setVisible3GTips(Context context, boolean visible) {
		putBoolean(context, KEY_VISIBLE_3G_TIPS, visible);
	}
}
