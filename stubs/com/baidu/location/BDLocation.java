/*
 * Stand-in for the Baidu location SDK (not served by any reachable registry). A fix as
 * LocationClient reports it: province and city names and the kind of fix.
 */
package com.baidu.location;

public class BDLocation {

	public static final int TypeNetWorkLocation = 161;

	private final String province;
	private final String city;
	private final int locType;

	public BDLocation(String province, String city, int locType) {
		this.province = province;
		this.city = city;
		this.locType = locType;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public int getLocType() {
		return locType;
	}
}
