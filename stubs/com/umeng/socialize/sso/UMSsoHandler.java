/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): a platform handler. addToSocialSDK puts
 * its platform on every share panel (bean/SocializeConfig); no app key is checked and no login
 * happens.
 */
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	protected abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		SocializeConfig.addPlatform(getPlatform());
	}
}
