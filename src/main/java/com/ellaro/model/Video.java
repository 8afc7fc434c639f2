/*
 * Mutable holder for a device video's identity, title, file and icon locations, timing, size, and
 * upload progress and status. Every private field has a getter and setter pair, and activityID is
 * a bare public field.
 */
package com.ellaro.model;

/**
 * A video recorded or found on the device (a local database record).
 */
public class Video {

	private String videoId;
	private String videoName;
	private String videoTitle;
	private String videoUrl;
	private String videoIconUrl;
	/**
	 * Create time, duration and size are longs whose units this class does not fix; the setters
	 * store them as given.
	 */
	private long videoCreateTime;
	private long videoDuration;
	private long videoSize;
	/**
	 * Upload progress and status are plain ints with no range check; callers set and read them as
	 * an upload advances.
	 */
	private int uploadProgress;
	private int uploadStatus;
	/**
	 * Public and without accessors, unlike every other field.
	 */
	public String activityID;

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoIconUrl() {
		return videoIconUrl;
	}

	public void setVideoIconUrl(String videoIconUrl) {
		this.videoIconUrl = videoIconUrl;
	}

	public long getVideoCreateTime() {
		return videoCreateTime;
	}

	public void setVideoCreateTime(long videoCreateTime) {
		this.videoCreateTime = videoCreateTime;
	}

	public long getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(long videoDuration) {
		this.videoDuration = videoDuration;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}

	public int getUploadStatus() {
		return uploadStatus;
	}

	public void setUploadStatus(int uploadStatus) {
		this.uploadStatus = uploadStatus;
	}
}
