/*
 * Shows a toast at once, from text or a string resource, passing the duration to Toast.makeText
 * unchanged.
 */
package com.ellaro.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * @param duration Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1)
	 */
	public static void showToast(Context context, CharSequence text, int duration) {
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}
}
