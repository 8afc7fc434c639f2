/*
 * Wraps the per-user video table. Every statement goes through the writable database of the helper
 * obtained at construction, and writes select rows with parameters, by video_id or, for the
 * path-based calls, by video_path. A row starts from newRow with its upload fields zeroed and its
 * status unpublished; the update methods fill it in as the video is published and uploaded, and
 * toVideo reads it back. Numbers are stored as text and read back with toLong and toInt. Column
 * lists come out oldest first by _id, and Video lists newest first.
 */
package com.ellaro.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ellaro.model.User;
import com.ellaro.model.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the video table of the user's database (see VideoDbHelper). A row is keyed by
 * video_id, the MD5 of the recorded file. video_status holds the upload status codes of
 * UploadType (-1 not yet published, 2 prepared, 3 uploading, 5 uploaded, 7 paused, 8 start).
 * video_source is "1" for an automatic recording, "0" for a recording made by hand and "2" for a
 * file found on the SD card. The table has no column for the event a video is made for, so its
 * activity id is kept in video_cid.
 */
public class VideoDb {

	private static final String TABLE = "video";
	private static final String STATUS_UNPUBLISHED = "-1";
	private static final String STATUS_PREPARED = "2";
	private static final String STATUS_UPLOADED = "5";
	private static final String SOURCE_AUTO = "1";
	private static final String SOURCE_SDCARD = "2";

	private VideoDbHelper mHelper;

	public VideoDb(Context ctx, User loginUser) {
		mHelper = getVideoDbHelper(ctx, loginUser);
	}

	public VideoDbHelper getVideoDbHelper(Context ctx, User loginUser) {
		return VideoDbHelper.getInstance(ctx, loginUser);
	}

	public void closeDb() {
		// Closes the helper; a later getWritableDatabase call through db() reopens it.
		mHelper.close();
	}

	private SQLiteDatabase db() {
		return mHelper.getWritableDatabase();
	}

	/**
	 * Updates every row whose column equals value; a value that matches no row changes nothing.
	 */
	private void update(ContentValues values, String column, String value) {
		db().update(TABLE, values, column + "=?", new String[] { value });
	}

	public void updateDbBeforeUpload(String title, String desc, String videoId, String cid, String tag,
			String tagName) {
		ContentValues values = new ContentValues();
		values.put("video_title", title);
		values.put("video_desc", desc);
		values.put("video_cid", cid);
		values.put("video_tag", tag);
		values.put("video_tag_name", tagName);
		update(values, "video_id", videoId);
	}

	public void updateDbForShareUrl(String shareUrl, String videoId) {
		ContentValues values = new ContentValues();
		values.put("video_share_path", shareUrl);
		update(values, "video_id", videoId);
	}

	public void deleteDb(String md5) {
		db().delete(TABLE, "video_id=?", new String[] { md5 });
	}

	public void deleteDbByPath(String filePath) {
		db().delete(TABLE, "video_path=?", new String[] { filePath });
	}

	public long quaryVideoWithAutoRecord() {
		// count(*) yields one row, so the 0 branch only covers an empty cursor.
		Cursor c = db().rawQuery("select count(*) from video where video_source=?", new String[] { SOURCE_AUTO });
		try {
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	private ContentValues newRow(Video video, String source) {
		ContentValues values = new ContentValues();
		values.put("video_id", video.getVideoId());
		values.put("video_name", video.getVideoName());
		values.put("video_path", video.getVideoUrl());
		values.put("video_icon_url", video.getVideoIconUrl());
		// Numbers are stored as decimal text, which toLong parses back.
		values.put("video_create_time", String.valueOf(video.getVideoCreateTime()));
		values.put("video_duration", String.valueOf(video.getVideoDuration()));
		values.put("video_size", String.valueOf(video.getVideoSize()));
		// A new row is not uploading, has progress 0, is not renamed and is not yet published.
		values.put("is_uploading", "0");
		values.put("video_upload_pregress", "0");
		values.put("is_rename", "0");
		values.put("video_status", STATUS_UNPUBLISHED);
		values.put("video_source", source);
		return values;
	}

	public void insertVideoFromRecord(Video video) {
		db().insert(TABLE, null, newRow(video, SOURCE_AUTO));
	}

	public void insertVideoFormSDCard(Video video) {
		db().insert(TABLE, null, newRow(video, SOURCE_SDCARD));
	}

	/**
	 * Marks the row as uploading and stores the progress as text; for example, 40 becomes "40".
	 */
	public void updateDbWithUpload(String videoId, int progress) {
		ContentValues values = new ContentValues();
		values.put("is_uploading", "1");
		values.put("video_upload_pregress", String.valueOf(progress));
		update(values, "video_id", videoId);
	}

	/**
	 * Rows are matched by file path rather than video_id, so every row with that path gets the
	 * title, thumbnail, status and activity id.
	 */
	public void updateDbTitleAndThumb(String videoPath, String title, String thumb, int status, String activity_id) {
		ContentValues values = new ContentValues();
		values.put("video_title", title);
		values.put("video_icon_url", thumb);
		values.put("video_status", String.valueOf(status));
		values.put("video_cid", activity_id);
		update(values, "video_path", videoPath);
	}

	/**
	 * Refreshes the path, thumbnail, duration and size on the row with the video's id; the name,
	 * status and source stay as they were.
	 */
	public void updateDbWithRecorded(Video video) {
		ContentValues values = new ContentValues();
		values.put("video_path", video.getVideoUrl());
		values.put("video_icon_url", video.getVideoIconUrl());
		values.put("video_duration", String.valueOf(video.getVideoDuration()));
		values.put("video_size", String.valueOf(video.getVideoSize()));
		update(values, "video_id", video.getVideoId());
	}

	/**
	 * Deletes the num earliest automatic recordings and returns their file paths.
	 */
	public List<String> deleteEarliestAutoVideo(int num) {
		List<String> paths = new ArrayList<String>();
		List<String> ids = new ArrayList<String>();
		// Ascending _id with limit num picks the oldest automatic rows. For example, num 3 with
		// five such rows deletes the first three and returns their paths.
		Cursor c = db().query(TABLE, new String[] { "video_id", "video_path" }, "video_source=?",
				new String[] { SOURCE_AUTO }, null, null, "_id asc", String.valueOf(num));
		try {
			while (c.moveToNext()) {
				ids.add(c.getString(0));
				paths.add(c.getString(1));
			}
		} finally {
			c.close();
		}
		// The deletes run one by id after the cursor is closed.
		for (String id : ids) {
			deleteDb(id);
		}
		return paths;
	}

	/**
	 * Renaming keeps video_name and records the new name separately; quaryVideoNameForShow then
	 * prefers the new name.
	 */
	public void updataVideoWithRename(String md5, String newRecFileName) {
		ContentValues values = new ContentValues();
		values.put("is_rename", "1");
		values.put("video_new_name", newRecFileName);
		update(values, "video_id", md5);
	}

	public String quaryVideoName(String md5) {
		List<String> names = column("video_name", "video_id=?", new String[] { md5 });
		return names.isEmpty() ? null : names.get(0);
	}

	public void updateVideoWithHandRecord(String value) {
		ContentValues values = new ContentValues();
		values.put("video_source", value);
		// Relabels every automatic recording at once with the given source, not a single video.
		db().update(TABLE, values, "video_source=?", new String[] { SOURCE_AUTO });
	}

	/**
	 * flag 0: every video, newest first. flag 1: only the newest one.
	 */
	public List<Video> quaryVideoForNative(int flag) {
		// Any flag other than 1 returns all rows, just as 0 does.
		return videos(null, null, flag == 1 ? "1" : null);
	}

	public Video quaryVideoInfo(String md5) {
		// If several rows share the id, only the newest is returned, because videos sorts by _id
		// descending.
		List<Video> list = videos("video_id=?", new String[] { md5 }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public Video quaryVideoInfoWithPath(String path) {
		List<Video> list = videos("video_path=?", new String[] { path }, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The earliest published video still waiting for its upload.
	 */
	public Video nextPrepareUploadVideoInfo() {
		// Rows are taken oldest first, so uploads follow the order in which rows were inserted;
		// null is returned when none is waiting.
		Cursor c = db().query(TABLE, null, "video_status=?", new String[] { STATUS_PREPARED }, null, null,
				"_id asc", "1");
		try {
			return c.moveToFirst() ? toVideo(c) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * The shown name: the new name of a renamed video, else its file name.
	 */
	public List<String> quaryVideoNameForShow() {
		List<String> names = new ArrayList<String>();
		Cursor c = db().query(TABLE, new String[] { "is_rename", "video_new_name", "video_name" }, null, null,
				null, null, "_id asc");
		try {
			while (c.moveToNext()) {
				// is_rename "1" picks video_new_name; any other value, including null, picks
				// video_name.
				names.add("1".equals(c.getString(0)) ? c.getString(1) : c.getString(2));
			}
		} finally {
			c.close();
		}
		return names;
	}

	public List<String> quaryMd5() {
		return column("video_id", null, null);
	}

	public List<String> quaryVideoNames() {
		return column("video_name", null, null);
	}

	public List<String> quaryVideoUrls() {
		return column("video_path", null, null);
	}

	public int quaryVideoUploadProgress(String md5) {
		List<String> list = column("video_upload_pregress", "video_id=?", new String[] { md5 });
		// No matching row, or a null progress, gives 0.
		return list.isEmpty() ? 0 : toInt(list.get(0));
	}

	/**
	 * The status is stored as decimal text; for example, 5 becomes "5", which equals
	 * STATUS_UPLOADED.
	 */
	public void updateVideoUploadStatus(String videoId, int status) {
		ContentValues values = new ContentValues();
		values.put("video_status", String.valueOf(status));
		update(values, "video_id", videoId);
	}

	public void updataVideoProgress(String videoId, String progress) {
		ContentValues values = new ContentValues();
		values.put("video_upload_pregress", progress);
		update(values, "video_id", videoId);
	}

	public void updataVideoThumbnailUrl(String videoId, String url) {
		ContentValues values = new ContentValues();
		values.put("video_icon_url", url);
		update(values, "video_id", videoId);
	}

	public void updateDbWithUploadInfo(String videoId, String qnkey, String qnPersistentID) {
		ContentValues values = new ContentValues();
		values.put("qn_Key_video", qnkey);
		values.put("qn_persistent_id", qnPersistentID);
		update(values, "video_id", videoId);
	}

	public boolean isExist(String videoId) {
		return !column("video_id", "video_id=?", new String[] { videoId }).isEmpty();
	}

	/**
	 * Every video not uploaded yet, newest first.
	 */
	public List<Video> getUnFinishVideoList() {
		// SQL's <> is not true for null, so rows without a status are matched separately. Rows
		// with status 5 are left out.
		return videos("video_status is null or video_status<>?", new String[] { STATUS_UPLOADED }, null);
	}

	/**
	 * Reads one column of the matching rows as text, oldest first; a null selection matches every
	 * row.
	 */
	private List<String> column(String column, String selection, String[] args) {
		List<String> list = new ArrayList<String>();
		Cursor c = db().query(TABLE, new String[] { column }, selection, args, null, null, "_id asc");
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Reads full rows as Videos, newest first; a null limit means no limit.
	 */
	private List<Video> videos(String selection, String[] args, String limit) {
		List<Video> list = new ArrayList<Video>();
		Cursor c = db().query(TABLE, null, selection, args, null, null, "_id desc", limit);
		try {
			while (c.moveToNext()) {
				list.add(toVideo(c));
			}
		} finally {
			c.close();
		}
		return list;
	}

	private Video toVideo(Cursor c) {
		Video video = new Video();
		video.setVideoId(text(c, "video_id"));
		video.setVideoName(text(c, "video_name"));
		video.setVideoTitle(text(c, "video_title"));
		video.setVideoUrl(text(c, "video_path"));
		video.setVideoIconUrl(text(c, "video_icon_url"));
		video.setVideoCreateTime(toLong(text(c, "video_create_time")));
		video.setVideoDuration(toLong(text(c, "video_duration")));
		video.setVideoSize(toLong(text(c, "video_size")));
		video.setUploadProgress(toInt(text(c, "video_upload_pregress")));
		video.setUploadStatus(toInt(text(c, "video_status")));
		video.activityID = text(c, "video_cid");
		return video;
	}

	private static String text(Cursor c, String column) {
		// getColumnIndexOrThrow throws if the column is missing from the cursor, instead of
		// reading at index -1.
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	private static long toLong(String s) {
		// A null value, as in a column never written, reads as 0; text that is not a whole number
		// throws NumberFormatException.
		return s == null ? 0 : Long.parseLong(s);
	}

	private static int toInt(String s) {
		// The cast narrows to int, so a value beyond the int range wraps around.
		return (int) toLong(s);
	}
}
