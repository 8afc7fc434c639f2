/*
 * Stand-in for the Baidu location SDK (not served by any reachable registry). See LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
