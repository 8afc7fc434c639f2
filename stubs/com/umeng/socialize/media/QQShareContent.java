/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the QQ share content. See
 * media/BaseShareContent and controller/UMSocialService.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QQ;
	}
}
