package com.ellaro.tools;

import android.content.res.Resources;

import com.ellaro.DamiTVAPP;

/**
 * Resources of the application context, for code that holds no Context.
 */
public class UIUtils {

	private static Resources getResources() {
		return DamiTVAPP.getContext().getResources();
	}

	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	public static int getColor(int resId) {
		return getResources().getColor(resId);
	}
}
