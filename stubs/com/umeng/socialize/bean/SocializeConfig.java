/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): a controller's platform settings. The
 * platforms whose handlers were added (addToSocialSDK) are process-wide, as in the SDK; the
 * platforms removed from a panel belong to one controller. See controller/UMSocialService.
 */
package com.umeng.socialize.bean;

import java.util.EnumSet;
import java.util.Set;

public class SocializeConfig {

	/** SINA and TENCENT need no handler in the SDK; the others come with their handlers. */
	private static final Set<SHARE_MEDIA> sAdded = EnumSet.of(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

	private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);

	public static synchronized void addPlatform(SHARE_MEDIA platform) {
		sAdded.add(platform);
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA platform : platforms) {
			removed.add(platform);
		}
	}

	/** A platform the SDK can post to: its handler was added. */
	public static synchronized boolean isAdded(SHARE_MEDIA platform) {
		return sAdded.contains(platform);
	}

	/** A platform shown on this controller's panel. */
	public boolean isOnPanel(SHARE_MEDIA platform) {
		return isAdded(platform) && !removed.contains(platform);
	}
}
