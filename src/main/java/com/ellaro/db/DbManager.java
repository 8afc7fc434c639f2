/*
 * Keeps one shared, lazily created manager that wraps a VideoDb and forwards each video-table
 * query or update to it. initVideoDB must run first to open the per-user database, and release
 * closes it again. Between those calls the wrapper methods reach the database; otherwise most of
 * them return null, 0 or false, or do nothing. The auto-record limit is kept here beside the
 * database handle so callers can read it alongside the auto-recorded video count.
 */
package com.ellaro.db;

import android.content.Context;

import com.ellaro.model.User;
import com.ellaro.model.Video;
import com.ellaro.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DbManager {
	/**
	 * Created on the first getInstance call and then returned for every later call.
	 */
	private static DbManager dbManager;
	/**
	 * Null until initVideoDB runs and again after release; the guarded methods check it before
	 * each call.
	 */
	private VideoDb mVideoDb;
	/**
	 * Stays at Integer.MAX_VALUE until setAutoRecordNum is called.
	 */
	protected int mAutoRecordNum = Integer.MAX_VALUE;
	public static DbManager getInstance() {
		if(dbManager == null) {
			dbManager = new DbManager();
		}
		return dbManager;
	}
	public VideoDb getVideoDb() {
		return mVideoDb;
	} 
	/**
	 * A zero or negative count falls back to 6, and a positive count is stored as given; for
	 * example, 0 gives 6 and 10 gives 10.
	 */
	public void setAutoRecordNum(int num) {
		if(num <= 0) {
			LogUtils.i("keep auto rec video num is invalid ,so num is default value : Integer.max" );
			mAutoRecordNum = 6;
		} else {
			LogUtils.i("set keep auto rec video num successful: num == "+ num );
			mAutoRecordNum = num ;
		}
	}
	public int getAutoRecordNum() {
		return mAutoRecordNum;
	}
	
	public void updateDbBeforeUpload(String title, String desc, String videoId, String cid, String tag,
			String tagName){
		if(mVideoDb != null){
			mVideoDb.updateDbBeforeUpload(title, desc, videoId, cid, tag, tagName);
		}
	}
	
	public void updateDbForShareUrl(String shareUrl, String videoId){
		if(mVideoDb != null){
			mVideoDb.updateDbForShareUrl(shareUrl, videoId);
		}
	}
	
	public void deleteAndUpdateDb(String md5) {
		LogUtils.d("test","deleteAndUpdateDb");
		if(md5!=null){
			mVideoDb.deleteDb(md5);
		}
	}
	
	/**
	 * The long count is passed through its decimal text to an int, so a count above
	 * Integer.MAX_VALUE makes Integer.valueOf throw NumberFormatException rather than wrap;
	 * without a database the result is 0.
	 */
	public int getNumWithAutoRecord(){
		long num = 0;
		if(mVideoDb != null){
			num = mVideoDb.quaryVideoWithAutoRecord();
		}
		return Integer.valueOf(String.valueOf(num));
	}
	
	public void addDataToDb(Video video){
		if(mVideoDb != null){
			mVideoDb.insertVideoFromRecord(video);
		}
	}
	
	public void updateDbWithUpload(String videoId, int progress) {
		if (mVideoDb != null) {
			mVideoDb.updateDbWithUpload(videoId, progress);
		}
	}

	public void updateDbTitleAndThumb(String videoPath, String title, String thumb, int status, String activity_id) {
		if (mVideoDb != null) {
			mVideoDb.updateDbTitleAndThumb(videoPath, title, thumb, status, activity_id);
		}
	}
	
	public void updateDbWithRecorded(Video videoBean){
		if(mVideoDb != null){
			mVideoDb.updateDbWithRecorded(videoBean);
		}
	}
	/**
	 * Returns the list VideoDb reports for the removed rows, or null when no database is open.
	 */
	public List<String> deleteDataWithEarliest (int num){
		List<String> videoPath = null;
		if(mVideoDb!=null){
			videoPath = mVideoDb.deleteEarliestAutoVideo(num);
			LogUtils.d("test","videoPath.size === " + videoPath.size());
		}
		return videoPath;
		
	}
	public void renameAndUpdateDb(String md5, String newRecFileName) {
		if(mVideoDb!=null){
			mVideoDb.updataVideoWithRename(md5, newRecFileName);
		}
	}
	public void deleteAndUpdateDbByPath(String filePath) {
		if(filePath!=null){
			mVideoDb.deleteDbByPath(filePath);
		}
		
	}
	public String getVideoName(String md5) {
		String videoName = null;
		if(mVideoDb != null) {
			videoName = mVideoDb.quaryVideoName(md5);
		}
		return videoName;
	}
	public void updateDbWithHandRecord() {
		if(mVideoDb != null) {
			mVideoDb.updateVideoWithHandRecord("0");
		}
	}
	public List<Video> getVideoFromDb() {
		List<Video> videoBeans = null;
		if(mVideoDb != null) {
			videoBeans = mVideoDb.quaryVideoForNative(0);
		}
		return videoBeans;
	}
	public Video getVideoInfo(String md) {
		Video videoBean = null;
		if(mVideoDb !=null) {
			videoBean = mVideoDb.quaryVideoInfo(md);
		}
		return videoBean;
	}

	public Video getVideoInfoWithPath(String path) {
		Video videoBean = null;
		if(mVideoDb !=null) {
			videoBean = mVideoDb.quaryVideoInfoWithPath(path);
		}
		return videoBean;
	}

	public Video getNextPrepareUploadVideoInfo() {
		Video videoBean = null;
		if(mVideoDb !=null) {
			videoBean = mVideoDb.nextPrepareUploadVideoInfo();
		}
		return videoBean;
	}

	/**
	 * Starts from an empty list so that, with no database, the size check yields null instead of
	 * reaching get(0).
	 */
	public Video getLastVideo() {
		List<Video> videoBeans = new ArrayList<Video>();
		if(mVideoDb !=null) {
			videoBeans = mVideoDb.quaryVideoForNative(1);
		}
		// Only the first entry of the list is used; an empty list gives null.
		return videoBeans.size()>0?videoBeans.get(0):null;
	}
	public List<String> getShowNameOfVideo() {
		List<String> videoShowNames = null;
		if(mVideoDb != null) {
			videoShowNames = mVideoDb.quaryVideoNameForShow();
		}
		return videoShowNames;
	}

	public List<String> getVideoIds() {
		List<String> videoIds = null;
		if(mVideoDb != null) {
			videoIds = mVideoDb.quaryMd5();
		}
		return videoIds;
	}
	public void addVideoFormSDCard(Video videoBean) {
		if(mVideoDb != null) {
			mVideoDb.insertVideoFormSDCard(videoBean);
		}
	}
	public List<String> getVideoNames() {
		List<String> videoNames = null;
		if(mVideoDb != null) {
			videoNames = mVideoDb.quaryVideoNames();
		}
		return videoNames;
	}
	public List<String> getVideoUrls() {
		List<String> videoUrls = null;
		if(mVideoDb != null) {
			videoUrls = mVideoDb.quaryVideoUrls();
		}
		return videoUrls;
	}
	/**
	 * Without a database this reports 0.
	 */
	public int getVideoUploadProgress(String md5) {
		int progress = 0;
		if(mVideoDb != null) {
			progress = mVideoDb.quaryVideoUploadProgress(md5);
		}
		return progress;
	}
	
	public void updataVideoStatus(String videoId, int status) {
		if(mVideoDb != null) {
			mVideoDb.updateVideoUploadStatus(videoId, status);
		}
	}

	public void updataVideoProgress(String videoId, String progress) {
		if(mVideoDb != null) {
			mVideoDb.updataVideoProgress(videoId, progress);
		}
	}
	
	public void updataVideoThumbnailUrl(String videoId, String url) {
		if(mVideoDb != null) {
			mVideoDb.updataVideoThumbnailUrl(videoId, url);
		}
	}


	public void updateDbWithUploadInfo(String videoId, String qnkey, String qnPersistentID){
		if(mVideoDb != null){
			mVideoDb.updateDbWithUploadInfo(videoId, qnkey, qnPersistentID);
		}
	}

	/**
	 * Without a database this reports false.
	 */
	public boolean isVideoExist(String videoId) {
		boolean isExist = false;
		if(mVideoDb != null) {
			isExist = mVideoDb.isExist(videoId);
		}
		return isExist;
	}

	/**
	 * Replaces any earlier VideoDb for the given user; passing a null user makes the helper use
	 * the uid "0".
	 */
	public void initVideoDB(Context context, User loginUser)  {
		mVideoDb = new VideoDb(context, loginUser);
		VideoDbHelper mVideoDbHelper = mVideoDb.getVideoDbHelper(context, loginUser);
		// Opening the database here makes SQLiteOpenHelper run onCreate or onUpgrade now, not on
		// the first query.
		mVideoDbHelper.getReadableDatabase();
	}

	public List<Video> getUnFinishVideoList() {
		List<Video> videoList = null;
		if(mVideoDb != null) {
			videoList = mVideoDb.getUnFinishVideoList();
		}
		return videoList;
	}

	/**
	 * After this the guarded methods are no-ops until initVideoDB is called again.
	 */
	public void release() {
		if(mVideoDb != null) {
			mVideoDb.closeDb();
			mVideoDb = null;
		}
	}
}
