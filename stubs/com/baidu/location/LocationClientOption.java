/*
 * Stand-in for the Baidu location SDK (not served by any reachable registry). Takes the options the
 * app sets; the stand-in client has one source of fixes, so they change nothing.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}
}
