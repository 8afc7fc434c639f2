package com.ellaro.model;

/**
 * info is the order string for the Alipay SDK.
 */
public class AlipayPayment extends EllaRoResult {

	public String info;
}
