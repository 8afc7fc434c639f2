package com.ellaro.tools;

import android.content.res.Resources;

public class UnitFormatter {

	/**
	 * Uses the system display metrics, so it works before any Context exists.
	 */
	public static int dp2px(float dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
