package com.ellaro.upload;

/**
 * Upload state of a recorded video, stored as its int value: -1 unknown (no record, "未完成"),
 * 2 prepared ("准备上传"), 7 paused ("暂停").
 */
public enum UploadType {
	UNKNOW(-1), PREPARED(2), PAUSE(7);

	private final int value;

	UploadType(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}
}
