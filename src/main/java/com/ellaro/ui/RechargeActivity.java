package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ellaro.R;
import com.ellaro.adapter.PaymentAdapter;
import com.ellaro.wxapi.WXPayEntryActivity;

/**
 * Wallet recharge, opened from the purse row of MyWalletActivity: the payment types (one
 * PaymentAdapter in recharge-type mode) and the price options (another in price mode). Payment
 * goes through WXPayEntryActivity.pay. The API has no call that lists recharge types or price
 * options or makes a recharge order, so both lists stay empty.
 */
public class RechargeActivity extends WXPayEntryActivity {

	public static void actives(Context context) {
		Intent intent = new Intent(context, RechargeActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setBarTitle("充值");
		setBackClick();
		findViewById(R.id.tv_right_title).setVisibility(View.GONE);

		((ListView) findViewById(R.id.lv_recharge_type)).setAdapter(new PaymentAdapter(mContext));
		((GridView) findViewById(R.id.gv_price_option)).setAdapter(new PaymentAdapter(mContext));
	}
}
