/*
 * Payment option with a name and an image string, readable only.
 */
package com.ellaro.model;

public class RechargeType {

	private String payment_name;
	private String image;

	public String getPayment_name() {
		return payment_name;
	}

	public String getImage() {
		return image;
	}
}
