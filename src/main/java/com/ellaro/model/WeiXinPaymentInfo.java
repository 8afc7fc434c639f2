/*
 * Plain payment fields, all public strings, timestamp included, with no checks here.
 */
package com.ellaro.model;

public class WeiXinPaymentInfo {

	public String appid;
	public String partnerid;
	public String prepayid;
	public String noncestr;
	public String timestamp;
	public String packet;
	public String sign;
}
