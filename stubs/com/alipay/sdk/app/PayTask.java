/*
 * Stand-in for the Alipay SDK (not served by any reachable registry). There is no Alipay here, so
 * a payment is never made: pay() answers at once, as Alipay does when the user backs out of the
 * pay screen, "resultStatus={6001};memo={操作已经取消。};result={}" (an empty order gives 4001,
 * wrong data).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (TextUtils.isEmpty(orderInfo)) {
			return "resultStatus={4001};memo={数据格式不正确};result={}";
		}
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
