/*
 * Holds a price string and a product description, readable only through getters.
 */
package com.ellaro.model;

public class PayPriceOption {

	private String price;
	private String product_desc;

	public String getPrice() {
		return price;
	}

	public String getProduct_desc() {
		return product_desc;
	}
}
