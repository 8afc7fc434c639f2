/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the share callbacks. onComplete gets
 * status 200 for a share that went through (see controller/UMSocialService).
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
	}
}
