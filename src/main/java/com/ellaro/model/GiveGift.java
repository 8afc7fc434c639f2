/*
 * Holds user_coin and user_coupon as strings, read only through getters.
 */
package com.ellaro.model;

public class GiveGift {

	private String user_coin;
	private String user_coupon;

	public String getUser_coin() {
		return user_coin;
	}

	public String getUser_coupon() {
		return user_coupon;
	}
}
