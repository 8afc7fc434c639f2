/*
 * Stand-in for the Baidu location SDK (not served by any reachable registry; a location service is
 * a device, not rebuilt here). After start() it reports one fix to each registered listener on the
 * main thread, as the SDK calls back after locating. Where the fix comes from is a setting: the
 * system properties "location.province" and "location.city" (network fix), none by default; with
 * no setting it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		final String province = System.getProperty("location.province");
		final String city = System.getProperty("location.city");
		if (province == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = new BDLocation(province, city, BDLocation.TypeNetWorkLocation);
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
