/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): what one share posted. The SDK hands it
 * to SnsPostListener.onComplete; UMSocialService.lastShared() keeps the latest for tests. Nothing
 * is posted anywhere (see controller/UMSocialService).
 */
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;
	private final SHARE_MEDIA platform;
	private final String title;
	private final String content;
	private final String targetUrl;
	private final String image;

	public SocializeEntity(String descriptor, SHARE_MEDIA platform, String title, String content,
			String targetUrl, String image) {
		this.descriptor = descriptor;
		this.platform = platform;
		this.title = title;
		this.content = content;
		this.targetUrl = targetUrl;
		this.image = image;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	/** The image URL or path, "res:<id>" for a bundled drawable, null for none. */
	public String getImage() {
		return image;
	}

	@Override
	public String toString() {
		return platform + " title=" + title + " content=" + content + " url=" + targetUrl
				+ " image=" + image;
	}
}
