/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk; the registry serves only the later
 * com.tencent.mm.opensdk package): the command type of a payment. See openapi/WXAPIFactory.
 */
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

	int COMMAND_PAY_BY_WX = 5;
}
