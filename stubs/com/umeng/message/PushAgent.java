/*
 * Stand-in for the Umeng push SDK (not served by any reachable registry; a push service is not
 * rebuilt here). It never registers a device, so no token is handed to the callback and no
 * message arrives.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	public static PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void enable(IUmengRegisterCallback callback) {
	}

	public void setDebugMode(boolean debug) {
	}

	public void setPushCheck(boolean check) {
	}

	public void onAppStart() {
	}
}
