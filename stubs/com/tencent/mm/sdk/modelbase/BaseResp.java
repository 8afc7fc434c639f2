/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat's answer, errCode 0 success, -1 error,
 * -2 cancelled. See openapi/WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;
	public String transaction;

	public abstract int getType();
}
