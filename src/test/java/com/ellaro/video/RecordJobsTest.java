package com.ellaro.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.ellaro.Backend;
import com.ellaro.Controller;
import com.ellaro.R;
import com.ellaro.db.DbManager;
import com.ellaro.model.ActiveInfo;
import com.ellaro.model.Video;
import com.ellaro.ui.AcitiveDetailActivity;
import com.ellaro.ui.CloudVideoActivity;
import com.ellaro.ui.PublishVideoActivity;
import com.ellaro.ui.RecordVideoActivity;
import com.ellaro.ui.RecordVideoListActivity;
import com.ellaro.ui.VideoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import backend.Store;

/** J39 record, J40 trim, J41 publish (and find it in my videos), J42 manage local recordings. */
public class RecordJobsTest extends VideoBase {

	/**
	 * JUnit runs VideoBase.startBackend before this method, so the server already exists and its
	 * sign-in as "4" comes before this sign-in as "1". Camera and audio permissions are granted on
	 * the shadow application, so the screens' permission checks pass.
	 */
	@Before
	public void recorder() throws Exception {
		Backend.signIn(server, "1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		// As MainActivity does at start: the user's video folder and database.
		Controller.getInstance(RuntimeEnvironment.getApplication()).initialize();
	}

	/** A recording of seconds s in the user's video folder, stored as the camera screen stores it. */
	static String recording(String name, int s) throws Exception {
		// The file holds only the bytes of its name, not real video. Its length exists only as
		// metadata that ShadowMediaMetadataRetriever returns for this exact path, so the returned
		// path is the key later lookups must use.
		File file = new File(Controller.getInstance(RuntimeEnvironment.getApplication()).getVideoDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(name.getBytes("UTF-8"));
		out.close();
		// The duration is in milliseconds; for example, s = 30 is stored as "30000".
		ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(s * 1000));
		return file.getPath();
	}

	@Test
	public void j39RecordAVideoForAnEvent() throws Exception {
		ActiveInfo info = new ActiveInfo();
		info.activity_id = "a1";
		// The event screen gets an ActiveInfo whose only field set is activity_id, and that id
		// must come back as the editor's activity_id extra.
		Activity event = start(AcitiveDetailActivity.class, "activeInfo", info);
		event.findViewById(R.id.iv_join).performClick();
		final RecordVideoActivity camera = next(event, RecordVideoActivity.class);
		camera.findViewById(R.id.iv_record).performClick();
		// The recording is stopped only once the timer view is shown, meaning the camera has
		// really started.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera.findViewById(R.id.tv_record_time).getVisibility() == View.VISIBLE;
			}
		});
		// About 1.2 s of real and looper time passes between start and stop.
		idle(1200);
		camera.findViewById(R.id.iv_record).performClick();
		// Stopping the recording finishes the camera screen, and only after that is the editor's
		// Intent read.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return camera.isFinishing();
			}
		});
		Intent edit = shadowOf(camera).getNextStartedActivity();
		assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("a1", edit.getStringExtra("activity_id"));
		String path = edit.getStringExtra("videoPath");
		assertTrue(new File(path).isFile());
		Video row = DbManager.getInstance().getVideoInfoWithPath(path);
		// -1 is the same status a recording keeps in the publish test until it gets a title.
		assertEquals(-1, row.getUploadStatus());
	}

	/**
	 * All three events share one timestamp and y = 5. x is relative to the bar, and the single
	 * MOVE jumps straight to toX.
	 */
	private static void drag(View bar, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, toX, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, toX, 5, 0));
	}

	@Test
	public void j40TrimARecordingKeepsTenSecondsAtLeast() throws Exception {
		// A 30 s recording, so the 10 s minimum leaves a start range of 0 to 20 s.
		String path = recording("20240102153045.mp4", 30);
		Controller.getInstance(RuntimeEnvironment.getApplication()).addVideoToDb(new File(path));
		// The extractor needs a video track for this path, or the editor has nothing to cut; the
		// sample is 64 zero bytes.
		ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", 320, 240),
				new byte[64]);
		VideoEditActivity edit = start(VideoEditActivity.class, "videoPath", path, "activity_id", "");
		final View bar = edit.findViewById(R.id.seek);
		final VideoView video = (VideoView) edit.findViewById(R.id.video_view);
		// Laid out, and the first frame shown (a short muted play, then paused).
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getWidth() > 0 && !video.isPlaying();
			}
		});
		// The start handle dragged to the very end stops 10 s before the end.
		drag(bar, 0, bar.getWidth());
		// Dragging the start handle to the full width asks for 30 s, which is clamped to 30 − 10 =
		// 20 s, giving "00:20-00:30".
		assertEquals("00:20-00:30", ((TextView) edit.findViewById(R.id.tv_seek_tips)).getText().toString());
		edit.findViewById(R.id.tv_finish).performClick();
		Intent publish = shadowOf(edit).getNextStartedActivity();
		assertEquals(PublishVideoActivity.class.getName(), publish.getComponent().getClassName());
		// The clip replaces the recording under the recording's name.
		assertEquals(path, publish.getStringExtra("videoPath"));
		assertTrue(new File(path).isFile());
		// No "_clip" file may be left beside the recording after the cut.
		assertFalse(new File(path.replace(".mp4", "_clip.mp4")).exists());
	}

	/** J40: a recording whose folder is gone cannot be cut: 完成 says so and publishes nothing. */
	@Test
	public void aTrimThatCannotBeCutPublishesNothing() throws Exception {
		// The folder "gone" is never created, so no file exists at this path; only its duration
		// metadata is registered.
		String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone/20240102170000.mp4").getPath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
		VideoEditActivity edit = start(VideoEditActivity.class, "videoPath", path, "activity_id", "");
		edit.findViewById(R.id.tv_finish).performClick();
		assertEquals("裁剪失败", ShadowToast.getTextOfLatestToast());
		// A null next Intent shows that no publish screen was started.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void j41PublishARecordingNeedsATitleAndQueuesIt() throws Exception {
		String path = recording("20240102160000.mp4", 20);
		Controller.getInstance(RuntimeEnvironment.getApplication()).addVideoToDb(new File(path));
		PublishVideoActivity publish = start(PublishVideoActivity.class, "videoPath", path, "activity_id", "a1");
		// The first click comes before any title is entered, so it must only show the toast and
		// leave the row at -1.
		publish.findViewById(R.id.tv_right_title).performClick();
		assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, DbManager.getInstance().getVideoInfoWithPath(path).getUploadStatus());
		// Choosing the user's head picture makes the row's icon URL user 1's head_image_url with
		// {base} replaced by the server base.
		publish.findViewById(R.id.tv_use_head).performClick();
		((EditText) publish.findViewById(R.id.et_video_title)).setText(" 春装试穿 ");
		publish.findViewById(R.id.tv_right_title).performClick();
		Video row = DbManager.getInstance().getVideoInfoWithPath(path);
		// Four fields are compared as one string. The title is trimmed (" 春装试穿 " becomes "春装试穿"),
		// the status is 2, and the activity is a1.
		assertEquals("春装试穿 2 a1 " + server.store().user("1").head_image_url.replace("{base}", server.getBase()),
				row.getVideoTitle() + " " + row.getUploadStatus() + " " + row.activityID + " " + row.getVideoIconUrl());
		assertEquals(RecordVideoListActivity.class.getName(),
				shadowOf(publish).getNextStartedActivity().getComponent().getClassName());
		assertTrue(publish.isFinishing());
	}

	@Test
	public void aPublishedRecordingIsInMyVideosWithItsTitleAndCover() throws Exception {
		String path = recording("20240103100000.mp4", 20);
		// A frame at time 1 gives the publish screen a bitmap to use as the cover.
		ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888));
		Controller.getInstance(RuntimeEnvironment.getApplication()).addVideoToDb(new File(path));
		PublishVideoActivity publish = start(PublishVideoActivity.class, "videoPath", path, "activity_id", "");
		((EditText) publish.findViewById(R.id.et_video_title)).setText("周末穿搭记录");
		publish.findViewById(R.id.tv_right_title).performClick();
		ListView lv = (ListView) next(publish, RecordVideoListActivity.class).findViewById(R.id.listview);
		// The row is looked up through its title, and then that same row must reach 上传完成.
		waitText(row(waitText(lv, "周末穿搭记录"), lv), "上传完成");
		CloudVideoActivity mine = start(CloudVideoActivity.class, "uid", "1");
		waitText(first(mine.findViewById(R.id.refresh_header_gridview), GridView.class), "周末穿搭记录");
		Store.VideoRec v = server.store().videosOf("1").get(0);
		String files = server.getBase() + "/files/";
		// Both stored URLs start with the server's base followed by "/files/". Stripping that
		// prefix must leave keys present in the Store's files map, so both the cover and the video
		// were uploaded.
		assertTrue(server.store().files.containsKey(v.image_url.replace(files, ""))
				&& server.store().files.containsKey(v.video_url.replace(files, "")));
	}

	@Test
	public void j42ManageLocalRecordingsUploadPauseDeletePlay() throws Exception {
		DbManager db = DbManager.getInstance();
		Controller c = Controller.getInstance(RuntimeEnvironment.getApplication());
		// Three 20 s recordings. The draft keeps the row that addVideoToDb gives, while the other
		// two get a title and status 2 or 3.
		String queued = recording("20240101000001.mp4", 20), paused = recording("20240101000002.mp4", 20),
				draft = recording("20240101000003.mp4", 20);
		for (String p : new String[] { queued, paused, draft }) {
			c.addVideoToDb(new File(p));
		}
		db.updateDbTitleAndThumb(queued, "排队的", null, 2, "");
		db.updateDbTitleAndThumb(paused, "暂停的", null, 3, "");
		Activity list = start(RecordVideoListActivity.class);
		final ListView lv = (ListView) list.findViewById(R.id.listview);
		// The queued one is uploaded at once.
		waitText(row(waitText(lv, "排队的"), lv), "上传完成");
		// Pausing the one shown uploading, then going on with it.
		View row = row(find(lv, "暂停的"), lv);
		// The paused recording is shown with "0%", and clicking that text pauses it until 继续上传
		// appears.
		find(row, "0%").performClick();
		waitText(row(find(lv, "暂停的"), lv), "继续上传").performClick();
		waitText(row(find(lv, "暂停的"), lv), "上传完成");
		// A draft opens the editor.
		find(lv, "编辑").performClick();
		assertEquals(draft, shadowOf(list).getNextStartedActivity().getStringExtra("videoPath"));
		// Playing one in the system player.
		row(find(lv, "排队的"), lv).findViewById(R.id.fl).performClick();
		Intent player = shadowOf(list).getNextStartedActivity();
		// Action, MIME type and data path are compared as one string.
		assertEquals(Intent.ACTION_VIEW + " video/* " + queued, player.getAction() + " " + player.getType() + " "
				+ player.getData().getPath());
		// Deleting the draft after confirming.
		row(find(lv, "编辑"), lv).findViewById(R.id.btn_video_delete).performClick();
		// The delete needs the confirm button of the newest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		// Deletion is checked only after the draft's row has left the list, so the file and row
		// checks below do not race it.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return find(lv, "编辑") == null;
			}
		});
		assertFalse(new File(draft).exists());
		assertNull(db.getVideoInfoWithPath(draft));
	}

	/** A video database of version 3 (no upload key columns) is upgraded, and an upload into it finishes. */
	@Test
	public void anOldDatabaseIsUpgradedAndUploadsFinish() throws Exception {
		// The singleton is released before the file is replaced, and initialize() below opens it
		// again. The version 3 file with the columns listed below is what the upgrade starts from.
		DbManager.getInstance().release();
		File file = RuntimeEnvironment.getApplication().getDatabasePath("1damitv.db");
		file.delete();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("create table video(_id INTEGER PRIMARY KEY AUTOINCREMENT, video_id, video_name, video_path,"
				+ " video_icon_url, video_create_time, video_duration, video_size, is_uploading,"
				+ " video_upload_pregress, is_rename, video_new_name, video_title, video_desc, video_share_path,"
				+ " video_status, video_source, video_cid, video_ownerid, video_tag, video_tag_name)");
		old.setVersion(3);
		old.close();
		Controller.getInstance(RuntimeEnvironment.getApplication()).initialize();
		String path = recording("20240101000010.mp4", 20);
		Controller.getInstance(RuntimeEnvironment.getApplication()).addVideoToDb(new File(path));
		DbManager.getInstance().updateDbTitleAndThumb(path, "旧库的", null, 2, "");
		ListView lv = (ListView) start(RecordVideoListActivity.class).findViewById(R.id.listview);
		waitText(row(waitText(lv, "旧库的"), lv), "上传完成");
	}

	@Test
	public void aFailedUploadPausesTheRecording() throws Exception {
		String path = recording("20240101000009.mp4", 20);
		Controller.getInstance(RuntimeEnvironment.getApplication()).addVideoToDb(new File(path));
		DbManager.getInstance().updateDbTitleAndThumb(path, "断网的", null, 2, "");
		// With Backend.api(server, false) set before the list opens, the queued upload is expected
		// to fail. The row shows 继续上传, the toast says 上传失败 and the row is left with status 7.
		Backend.api(server, false);
		ListView lv = (ListView) start(RecordVideoListActivity.class).findViewById(R.id.listview);
		waitText(row(waitText(lv, "断网的"), lv), "继续上传");
		assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
		assertEquals(7, DbManager.getInstance().getVideoInfoWithPath(path).getUploadStatus());
	}
}
