/*
 * Read-only order entry with order_no, order_amount, additional_yb, get_number, payment_type,
 * payment_time and status, each a String. Nothing here parses or checks the amounts or the status,
 * so callers must convert or compare the text themselves. The class has no setters.
 */
package com.ellaro.model;

public class OrderRecord {

	private String order_no;
	private String order_amount;
	private String additional_yb;
	private String get_number;
	private String payment_type;
	private String payment_time;
	private String status;

	public String getOrder_no() {
		return order_no;
	}

	public String getOrder_amount() {
		return order_amount;
	}

	public String getAdditional_yb() {
		return additional_yb;
	}

	public String getGet_number() {
		return get_number;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public String getPayment_time() {
		return payment_time;
	}

	public String getStatus() {
		return status;
	}
}
