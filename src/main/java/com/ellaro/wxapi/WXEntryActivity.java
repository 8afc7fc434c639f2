package com.ellaro.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信登录授权
 *
 */
public class WXEntryActivity extends WXCallbackActivity{
	
}
