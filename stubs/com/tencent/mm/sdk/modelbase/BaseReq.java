/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk): a request to WeChat. checkArgs says whether it
 * is complete enough to send. See openapi/WXAPIFactory.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();

	public abstract boolean checkArgs();
}
