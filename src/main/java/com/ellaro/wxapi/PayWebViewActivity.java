/*
 * Subclass of the WeChat pay entry screen that replaces pay with its own copy of the order flow.
 * pay forwards to getOrderInfo, which serializes a Bean of type and order id with Gson and posts
 * it through the inherited mRequest. Type 1 goes to Alipay: the returned order string is stored in
 * orderInfo, and PayTask runs on a background thread whose result is posted to mHandler. Any other
 * type builds a PayReq and sends it through the inherited api. orderInfo is shared between the
 * network callback and the pay thread.
 */
package com.ellaro.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.AlipayPayment;
import com.ellaro.model.PayResult;
import com.ellaro.model.WeiXinPayment;
import com.ellaro.model.WeiXinPaymentInfo;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;

public class PayWebViewActivity extends WXPayEntryActivity {
	private String orderInfo;
	/**
	 * Request body for both payment calls; Gson serializes fields by name, so the JSON keys are
	 * type and code, with the order id carried in code.
	 */
	class Bean{
		private int type;
		private String code;
		public Bean(int type, String code) {
			super();
			this.type = type;
			this.code = code;
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Overriding here makes the parent's callers run this class's flow, with its own orderInfo and
	 * mHandler.
	 */
	@Override
	public void pay(int type, String orderId) {
		getOrderInfo(type, orderId);
	}
	
	private void getOrderInfo(int type, String orderId) {
		LogUtils.d("xx", "pay webview activity type:" + type + ",orderId:" + orderId);
		// Type 1 selects Alipay; every other value, including 0 or negatives, goes to WeChat.
		if (type==1) {
			String json = new Gson().toJson(new Bean(type, orderId));
			mRequest.alipayPayment(json, new ResultCallback<AlipayPayment>() {
				@Override
				public void onCallback(AlipayPayment result) {
					if (result.isSuccess()) {
						// Set before the thread starts so the runnable reads the order string the
						// server built.
						orderInfo = result.info;
						alipayPayment();
					}else{
						ToastUtil.showToast(mContext, result.message, Toast.LENGTH_LONG);
					}
				}

			});
		}else{
			weixinPayment(type, orderId);
		}
	}

	/***
	 * 充值支付
	 */
	private void alipayPayment(){
		// PayTask.pay is called on a separate thread, and its raw result string comes back through
		// mHandler, so the toasts and finish run on the handler's thread.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PayWebViewActivity.this);
				// 调用支付接口
				String result = alipay.pay(orderInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.setPriority(Thread.MAX_PRIORITY);
		payThread.start();
	}

	private void weixinPayment(int type, String orderId) {
		String json = new Gson().toJson(new Bean(type, orderId));
		mRequest.weixinPayment(json, new ResultCallback<WeiXinPayment>() {
			@Override
			public void onCallback(WeiXinPayment result) {
				// The wait dialog is hidden before the success check, so it also closes on
				// failure.
				hideWaitDialog();
				if (result.isSuccess()) {
					WeiXinPaymentInfo info = result.info;

					// Each field is copied one to one from the server's prepay info, then the
					// request is handed to WeChat through the parent's api.
					PayReq req = new PayReq();
					req.appId = info.appid;
					req.partnerId = info.partnerid;
					req.prepayId = info.prepayid;
					req.sign = info.sign;
					req.nonceStr = info.noncestr;
					req.timeStamp = info.timestamp;
					req.packageValue = info.packet;
					api.sendReq(req);
					
				}else{
					ToastUtil.showToast(mContext, result.message, Toast.LENGTH_SHORT);
				}
			}
		});
	}

	/**
	 * 支付宝支付状态
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * Created along with the activity, so messages posted from the pay thread are handled on the
	 * thread that built it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				LogUtils.d("xx", "resultStatus:" + resultStatus);
				// 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(PayWebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// RESULT_OK tells the activity that started this one for a result that the
					// payment succeeded, before the screen closes.
					setResult(RESULT_OK);
					finish();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// 支付结果确认中
					
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(PayWebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(PayWebViewActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};
}
