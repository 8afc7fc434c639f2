/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the screen WeChat calls back after a
 * share or login. With no WeChat there is no answer to hand on, so it closes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
