package com.ellaro.tools;

import android.os.Environment;

public class AndroidUtils {

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
