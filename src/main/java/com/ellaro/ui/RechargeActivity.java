/*
 * Two requests drive the screen: loadRechargeOptions fills both adapters once at creation, and
 * each pay tap calls createRechargeOrder, whose result data is passed as a string to the inherited
 * pay together with mPayType. mPayType starts at 1 and changes only when the type adapter reports
 * a selection through refreshPrice, so until then the first type is used.
 */
package com.ellaro.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaro.R;
import com.ellaro.adapter.PaymentAdapter;
import com.ellaro.http.ResultCallback;
import com.ellaro.http.rs.RechargeOptionResult;
import com.ellaro.http.rs.SimpleResult;
import com.ellaro.model.PayPriceOption;
import com.ellaro.model.RechargeType;
import com.ellaro.tools.ToastUtil;
import com.ellaro.wxapi.WXPayEntryActivity;

import java.util.ArrayList;

/**
 * Wallet recharge, opened from the purse row of MyWalletActivity: the payment types (one
 * PaymentAdapter in recharge-type mode) and the price options (another in price mode) from
 * loadRechargeOptions. The pay button makes a recharge order for the selected price and pays it
 * through WXPayEntryActivity.pay with the selected type (its position + 1: 1 Alipay, 2 WeChat).
 */
public class RechargeActivity extends WXPayEntryActivity implements PaymentAdapter.PaymentCallBack {

	private PaymentAdapter mTypeAdapter;
	private PaymentAdapter mPriceAdapter;
	private ArrayList<RechargeType> mTypes;
	/**
	 * Payment type passed to pay: the selected type's list position + 1, so 1 before the user
	 * picks one.
	 */
	private int mPayType = 1;
	private View mPayBtn;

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

		mTypeAdapter = new PaymentAdapter(mContext);
		// Only the type adapter reports selections; the price adapter is read directly when
		// paying.
		mTypeAdapter.setCallback(this);
		mPriceAdapter = new PaymentAdapter(mContext);
		((ListView) findViewById(R.id.lv_recharge_type)).setAdapter(mTypeAdapter);
		((GridView) findViewById(R.id.gv_price_option)).setAdapter(mPriceAdapter);
		mPayBtn = findViewById(R.id.btn_recharge);
		mPayBtn.setOnClickListener(this);
		loadOptions();
	}

	private void loadOptions() {
		showWaitDialog();
		mRequest.loadRechargeOptions(new ResultCallback<RechargeOptionResult>() {
			@Override
			public void onCallback(RechargeOptionResult result) {
				hideWaitDialog();
				if (result.isSuccess()) {
					// Kept so refreshPrice can turn a selected type back into its position.
					mTypes = result.getResult_data().types;
					mTypeAdapter.addRechargeData(mTypes);
					mTypeAdapter.notifyDataSetChanged();
					mPriceAdapter.addPriceData(result.getResult_data().prices);
					mPriceAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
				}
			}
		});
	}

	@Override
	public void refreshPrice(RechargeType type) {
		// Example: the second type gives index 1, so mPayType 2; a type not in mTypes gives
		// indexOf -1 and mPayType 0.
		mPayType = mTypes.indexOf(type) + 1;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mPayBtn) {
			PayPriceOption option = (PayPriceOption) mPriceAdapter.getCurrentSelectViewData();
			// Without a selected price no order is made and no dialog shown.
			if (option == null) {
				return;
			}
			showWaitDialog();
			mRequest.createRechargeOrder(option.getPrice(), new ResultCallback<SimpleResult>() {
				@Override
				public void onCallback(SimpleResult result) {
					hideWaitDialog();
					if (result.isSuccess()) {
						// The wait dialog is already hidden when paying starts; the order result's
						// data is handed on as a string.
						pay(mPayType, String.valueOf(result.getResult_data()));
					} else {
						ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_LONG);
					}
				}
			});
		}
	}
}
