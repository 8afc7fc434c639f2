package com.ellaro.http.rs;

import com.ellaro.model.PayPriceOption;
import com.ellaro.model.RechargeType;

import java.util.ArrayList;

/**
 * loadRechargeOptions: the payment types (in pay type order: 1 Alipay, 2 WeChat) and the price
 * options of a wallet recharge.
 */
public class RechargeOptionResult extends Result<RechargeOptionResult.Options> {

	public static class Options {
		public ArrayList<RechargeType> types;
		public ArrayList<PayPriceOption> prices;
	}
}
