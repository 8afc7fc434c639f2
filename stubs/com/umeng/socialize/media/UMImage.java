/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): a share image, a bundled drawable or a
 * URL/path. Nothing is loaded; a share records where the image comes from.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

	private final String url;
	private String targetUrl;

	public UMImage(Context context, int resId) {
		url = "res:" + resId;
	}

	public UMImage(Context context, String urlOrPath) {
		url = urlOrPath;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	/** The URL or path, or "res:<id>" for a drawable. */
	public String toUrl() {
		return url;
	}
}
