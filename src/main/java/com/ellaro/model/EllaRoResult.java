package com.ellaro.model;

/**
 * A shop API response: status 0 means success, message explains a failure.
 */
public class EllaRoResult {

	public int status;
	public String message;

	public boolean isSuccess() {
		return status == 0;
	}
}
