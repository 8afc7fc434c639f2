/*
 * Static helpers that set and read a View's tag under a key.
 */
package com.ellaro.tools;

import android.view.View;

public class UiUtil {

	public static void setViewTagValue(View view, int key, Object value) {
		view.setTag(key, value);
	}

	public static Object getViewTagValue(View view, int key) {
		return view.getTag(key);
	}
}
