/*
 * Static helpers with no shared state, covering external storage state, dp/px/sp conversion, the
 * app's version code, media duration and first-frame thumbnails, hiding the soft keyboard, and
 * network state. The two media methods each create their own MediaMetadataRetriever and always
 * free it through release. getVideoThumbnail hands the frame to ImageUtils.saveBitmap.
 * getMediaDuration only delegates to getMediaDurationTime. isConnect and isMobileNetwork both read
 * the active network through getActiveNetworkInfo.
 */
package com.ellaro.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class AndroidUtils {

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel, e.g. 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		// The same rounding in the other direction, e.g. 25 px at scaledDensity 2 gives 12.5 +
		// 0.5, so 13.
		return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * The versionCode of this app; 0 if the package manager does not know it.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The duration of a video or audio file in milliseconds; 0 when it cannot be read.
	 */
	public static long getMediaDurationTime(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing duration comes back as null, and toLong turns it into 0, the same result
			// as an unreadable file.
			return StringUtils.toLong(duration);
		} catch (RuntimeException e) {
			LogUtils.e("AndroidUtils", "cannot read duration of " + path + ": " + e.getMessage());
			return 0;
		} finally {
			// Runs on the normal return and on the error return alike, so the retriever is freed
			// on every path.
			release(retriever);
		}
	}

	/**
	 * Same as getMediaDurationTime: milliseconds.
	 */
	public static long getMediaDuration(String path) {
		return getMediaDurationTime(path);
	}

	/**
	 * Saves the video's first frame as a JPEG beside it, under the video's name with .jpg, and
	 * returns that path; null when no frame could be read.
	 */
	public static String getVideoThumbnail(Context context, String videoPath) {
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			frame = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			LogUtils.e("AndroidUtils", "cannot read a frame of " + videoPath + ": " + e.getMessage());
		} finally {
			release(retriever);
		}
		if (frame == null) {
			return null;
		}
		File video = new File(videoPath);
		String name = video.getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension is replaced, so "a.b.mp4" gives "a.b.jpg", and a name without a
		// dot just gets ".jpg" appended.
		String jpgName = (dot < 0 ? name : name.substring(0, dot)) + ".jpg";
		// The .jpg name makes saveBitmap write JPEG rather than PNG.
		return ImageUtils.saveBitmap(video.getParentFile(), jpgName, frame);
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			// Errors from release are swallowed so that cleanup in a finally block cannot replace
			// the caller's result.
			retriever.release();
		} catch (Exception e) {
		}
	}

	public static void hideKeyboard(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null) {
			// With no focused view, the decor view still supplies a window token to hide the
			// keyboard from.
			view = activity.getWindow().getDecorView();
		}
		hideKeyboard(view);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Whether the device has a connected network.
	 */
	public static boolean isConnect(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Whether the active connection is mobile data (2G/3G/4G).
	 */
	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null manager yields null, which both callers treat as not connected.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
