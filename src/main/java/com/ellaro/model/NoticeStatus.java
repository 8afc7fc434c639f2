/*
 * Holds get_notice as a string, read only through its getter.
 */
package com.ellaro.model;

public class NoticeStatus {

	private String get_notice;

	public String getGet_notice() {
		return get_notice;
	}
}
