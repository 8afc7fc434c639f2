/*
 * A result of the EllaRoResult kind whose payment fields sit in info.
 */
package com.ellaro.model;

public class WeiXinPayment extends EllaRoResult {

	public WeiXinPaymentInfo info;
}
