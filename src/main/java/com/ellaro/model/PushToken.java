/*
 * Holds one publish URL string, exposed through a single getter.
 */
package com.ellaro.model;

public class PushToken {

	private String publish_url;

	public String getPublish_url() {
		return publish_url;
	}
}
