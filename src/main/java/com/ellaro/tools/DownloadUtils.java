/*
 * Downloads an APK by enqueueing a DownloadManager request to a fixed file in the app's external
 * downloads directory, then registering a CompleteReceiver for that download's id on the
 * application context. When the matching completion broadcast arrives, the receiver unregisters
 * itself, looks up the downloaded file's URI and launches the installer. The receiver is created
 * after enqueue because it needs the id.
 */
package com.ellaro.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Downloads a new version of the app through the system DownloadManager, with its notification,
 * and opens the package installer when the download completes.
 */
public class DownloadUtils {

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	private static final String APK_FILE_NAME = "ellaro.apk";

	public static class DownloadInfo {
		public final String title;
		public final String description;
		public final String url;

		public DownloadInfo(String title, String description, String url) {
			this.title = title;
			this.description = description;
			this.url = url;
		}
	}

	/**
	 * @throws IllegalArgumentException when the url is missing or not an http(s) url
	 */
	public static void startDownloadApk(Context context, DownloadInfo info) {
		if (info.url == null) {
			throw new IllegalArgumentException("no download url");
		}
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(info.url));
		request.setTitle(info.title);
		request.setDescription(info.description);
		request.setMimeType(APK_MIME_TYPE);
		request.setNotificationVisibility(
				DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		// An older file of the same name would make DownloadManager pick another name.
		File old = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
				APK_FILE_NAME);
		// The result is ignored; it is false when no earlier file exists.
		old.delete();
		request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS,
				APK_FILE_NAME);

		// Registering on the application context keeps the receiver alive past the calling
		// activity, and onReceive unregisters on that same context.
		Context app = context.getApplicationContext();
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		long id = manager.enqueue(request);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		CompleteReceiver receiver = new CompleteReceiver(id);
		// From API 33 an export flag is passed; exported lets the completion broadcast sent by the
		// download manager reach this receiver.
		if (Build.VERSION.SDK_INT >= 33) {
			app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			app.registerReceiver(receiver, filter);
		}
	}

	private static class CompleteReceiver extends BroadcastReceiver {
		private final long mId;

		CompleteReceiver(long id) {
			mId = id;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every finished download broadcasts this action, so only the one enqueued with this
			// id goes on.
			if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != mId) {
				return;
			}
			// Unregistering first means the receiver runs once, whether the download succeeded or
			// failed.
			context.getApplicationContext().unregisterReceiver(this);
			DownloadManager manager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			// Null when the download did not complete successfully.
			Uri apk = manager.getUriForDownloadedFile(mId);
			if (apk == null) {
				LogUtils.e("DownloadUtils", "download " + mId + " failed");
				return;
			}
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(apk, APK_MIME_TYPE);
			// NEW_TASK is needed because a receiver's context is not an activity, and the read
			// grant lets the installer open the content URI.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(install);
		}
	}
}
