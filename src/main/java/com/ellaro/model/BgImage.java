/*
 * Public image_url, duration and image_href fields; each is a plain string that nothing here
 * checks.
 */
package com.ellaro.model;

public class BgImage {

	public String image_url;
	public String duration;
	public String image_href;
}
