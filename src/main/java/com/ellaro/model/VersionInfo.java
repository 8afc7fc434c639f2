/*
 * Update-check answer: whether an update exists, whether it is mandatory, its download address and
 * notes; all readable only.
 */
package com.ellaro.model;

public class VersionInfo {

	private boolean upload;
	private boolean mandatory;
	private String update_url;
	private String update_info;

	public String getUpdate_url() {
		return update_url;
	}

	public String getUpdate_info() {
		return update_info;
	}

	/** True when a newer version is available. */
	public boolean isUpload() {
		return upload;
	}

	public boolean isMandatory() {
		return mandatory;
	}
}
