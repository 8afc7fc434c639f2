/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no reachable registry serves: only
 * the share platforms the app names. Request.addShareMsg sends a platform as its name().
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT
}
