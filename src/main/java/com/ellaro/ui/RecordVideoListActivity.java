package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.adapter.RecordVideoListAdapter;
import com.ellaro.config.Constants;
import com.ellaro.db.DbManager;
import com.ellaro.model.Video;
import com.ellaro.tools.ToastUtil;
import com.ellaro.upload.ImageUploadManager;
import com.ellaro.upload.UploadType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The local recordings of the logged-in user, newest first, and their uploads. While this screen
 * is in front it checks the database every second: the list is refreshed from it, and when no
 * upload runs the earliest PREPARED video is uploaded (status 3 while it runs, 5 when done): its
 * cover first when that is a local file, then the video, whose upload callback registers it on
 * the server. A failed upload is set to paused, so the row offers "继续上传". A video paused while
 * its upload runs stays paused when the upload ends.
 */
public class RecordVideoListActivity extends BaseActivity {

	private static final String EXTRA_ACTIVITY_ID = "activity_id";
	private static final int STATUS_UPLOADING = 3;
	private static final int STATUS_UPLOADED = 5;
	private static final int CHECK_INTERVAL = 1000;

	private List<Video> mVideos = new ArrayList<Video>();
	private RecordVideoListAdapter mAdapter;
	private ImageUploadManager mUploadManager;
	private boolean mUploading;
	private boolean mResumed;

	/**
	 * Also refreshes the list at once when the adapter reports a pause (what 0).
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshList();
		}
	};

	private Runnable mCheck = new Runnable() {
		@Override
		public void run() {
			refreshList();
			uploadNext();
			mHandler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	/**
	 * activityID is the event a just published video is for; it is kept in that video's row, so
	 * this screen does not need it.
	 */
	public static void actives(Context context, String activityID) {
		Intent intent = new Intent(context, RecordVideoListActivity.class);
		intent.putExtra(EXTRA_ACTIVITY_ID, activityID);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_video_list);
		setBackClick();
		setBarTitle("我的录像");
		findViewById(R.id.tv_right_title).setVisibility(android.view.View.GONE);
		ListView listView = (ListView) findViewById(R.id.listview);
		mAdapter = new RecordVideoListAdapter(mContext, mVideos, mRequest, mHandler);
		listView.setAdapter(mAdapter);
		mUploadManager = new ImageUploadManager(mContext, mRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mResumed = true;
		mCheck.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mResumed = false;
		mHandler.removeCallbacks(mCheck);
	}

	private void refreshList() {
		mVideos.clear();
		List<Video> videos = DbManager.getInstance().getVideoFromDb();
		if (videos != null) {
			mVideos.addAll(videos);
		}
		mAdapter.notifyDataSetChanged();
	}

	private void uploadNext() {
		if (mUploading || !mResumed) {
			return;
		}
		final Video video = DbManager.getInstance().getNextPrepareUploadVideoInfo();
		if (video == null) {
			return;
		}
		mUploading = true;
		final DbManager dbManager = DbManager.getInstance();
		dbManager.updataVideoStatus(video.getVideoId(), STATUS_UPLOADING);
		dbManager.updateDbWithUpload(video.getVideoId(), 0);
		refreshList();
		final String uid = Controller.getInstance(mContext).getUser().getUid();
		String cover = video.getVideoIconUrl();
		if (cover != null && new File(cover).isFile()) {
			mUploadManager.upload(cover, mUploadManager.getVideoThumbnailMd5Key(uid),
					new ImageUploadManager.UploadCallBack() {
						@Override
						public void onFail() {
							uploadFailed(video);
						}

						@Override
						public void onComplete(String key, String url) {
							if (isUploading(video)) {
								uploadVideo(video, uid, url);
							} else {
								mUploading = false;
							}
						}
					});
		} else {
			uploadVideo(video, uid, cover);
		}
	}

	/**
	 * Uploads the video with what the server registers it by, as the upload's callback values: the
	 * uploader, the title, the served cover and the event.
	 */
	private void uploadVideo(final Video video, String uid, String coverUrl) {
		final DbManager dbManager = DbManager.getInstance();
		Map<String, String> params = new HashMap<String, String>();
		params.put("x:uid", uid);
		params.put("x:title", video.getVideoTitle());
		params.put("x:cover", coverUrl);
		params.put("x:activityId", video.activityID);
		mUploadManager.upload(video.getVideoUrl(), mUploadManager.getVideoThumbnailMd5Key(uid),
				Constants.API_HOST + "/videoUploadCallback", params, new ImageUploadManager.UploadCallBack() {
					@Override
					public void onFail() {
						uploadFailed(video);
					}

					@Override
					public void onComplete(String key, String url) {
						mUploading = false;
						if (isUploading(video)) {
							dbManager.updateDbWithUploadInfo(video.getVideoId(), key, null);
							dbManager.updateDbForShareUrl(url, video.getVideoId());
							dbManager.updateDbWithUpload(video.getVideoId(), 100);
							dbManager.updataVideoStatus(video.getVideoId(), STATUS_UPLOADED);
						}
						refreshList();
						uploadNext();
					}
				});
	}

	private void uploadFailed(Video video) {
		mUploading = false;
		if (isUploading(video)) {
			DbManager.getInstance().updataVideoStatus(video.getVideoId(), UploadType.PAUSE.value());
		}
		ToastUtil.showToast(mContext, "上传失败", Toast.LENGTH_SHORT);
		refreshList();
	}

	/**
	 * False when the video was paused or deleted while its upload ran.
	 */
	private boolean isUploading(Video video) {
		Video stored = DbManager.getInstance().getVideoInfo(video.getVideoId());
		return stored != null && stored.getUploadStatus() == STATUS_UPLOADING;
	}
}
