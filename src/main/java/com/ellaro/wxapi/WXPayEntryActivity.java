/*
 * A screen that takes payments through Alipay or WeChat and also receives WeChat's pay results.
 * onCreate registers the WeChat API and passes it the launching intent, and onNewIntent does the
 * same for later intents, so onResp sees results delivered while the activity is alive. pay sends
 * a Gson-serialized Bean of type and order id to the server through the inherited mRequest. Type 1
 * takes the Alipay path, where PayTask runs on its own thread and reports to mHandler; other types
 * build a PayReq that goes to WeChat through api. Alipay success sets RESULT_OK and finishes,
 * while WeChat outcomes only show a toast.
 */
package com.ellaro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ellaro.R;
import com.ellaro.http.ResultCallback;
import com.ellaro.model.AlipayPayment;
import com.ellaro.model.PayResult;
import com.ellaro.model.WeiXinPayment;
import com.ellaro.model.WeiXinPaymentInfo;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.ToastUtil;
import com.ellaro.ui.BaseActivity;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private static final String TAG = "wx";
	/**
	 * Starts the screen for a result, so the caller's onActivityResult sees RESULT_OK after a
	 * successful Alipay payment.
	 */
	public static void active(Activity context, int requestCode) {
		context.startActivityForResult(new Intent(context, WXPayEntryActivity.class),
				requestCode);
	}
	private static final int WX_PAY = 1;
	/**
	 * Public so subclasses can send their own PayReq; it stays null until onCreate has run.
	 */
	public IWXAPI api;

	/**
	 * Gson writes the private fields under their own names, so the server receives the keys type
	 * and code.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// api must exist before handleIntent is called here and in onNewIntent, since both calls
		// deliver callbacks to onReq and onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}
	
	protected void pay(int type, String orderId) {
		getOrderInfo(type, orderId);
	}
	
	private void getOrderInfo(int type, String orderId) {
		// Type 1 is Alipay; any other value falls through to WeChat.
		if (type==1) {
			String json = new Gson().toJson(new Bean(type, orderId));
			mRequest.alipayPayment(json, new ResultCallback<AlipayPayment>() {
				@Override
				public void onCallback(AlipayPayment result) {
					if (result.isSuccess()) {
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

	/**
	 * Written by the Alipay network callback and read on the pay thread; it holds the order string
	 * the server returned.
	 */
	private String orderInfo;
	/***
	 * 充值支付
	 */
	private void alipayPayment(){
	    // The pay call runs off the main thread, and its result string is posted to mHandler
	    // instead of touching the UI here.
	    Runnable payRunnable = new Runnable() {

	        @Override
	        public void run() {
	            // 构造PayTask 对象
	            PayTask alipay = new PayTask(WXPayEntryActivity.this);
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
				// Hidden before the success check, so the wait dialog closes on both outcomes.
				hideWaitDialog();
				if (result.isSuccess()) {
					WeiXinPaymentInfo info = result.info;

					PayReq req = new PayReq();
					req.appId = info.appid;
					req.partnerId = info.partnerid;
					req.prepayId = info.prepayid;
					req.sign = info.sign;
					req.nonceStr = info.noncestr;
					req.timeStamp = info.timestamp;
					req.packageValue = info.packet;
					// The outcome of this request reaches onResp through handleIntent when WeChat
					// delivers its response.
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
	 * Created with the activity, so Alipay results posted from the pay thread are handled on the
	 * activity's thread, where toasts and finish can run.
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
					Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					// Only status 9000 reports success to the caller and closes the screen; 8000
					// and failures leave it open.
					setResult(RESULT_OK);
					finish();
				} else if(TextUtils.equals(resultStatus, "8000")){
					// 支付结果确认中
					
				} else {
					// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
					Toast.makeText(WXPayEntryActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(WXPayEntryActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, so later reads see the intent WeChat delivered rather
		// than the one that launched the screen.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests coming from WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode+",errMsg="+resp.errStr);
		// 5为微信支付的响应类型
		if (resp.getType() == 5) {
			// The error codes -2, -1 and 0 each show a string-resource toast, and other codes show
			// nothing; the activity stays open and sets no result in every case.
			switch (resp.errCode) {
			case -2: // 用户取消
				ToastUtil.showToast(this, R.string.wx_pay_cancel,
						Toast.LENGTH_SHORT);
				break;
			case -1: // 一般错误
				ToastUtil.showToast(this, R.string.wx_pay_failed,
						Toast.LENGTH_SHORT);
				break;
			case 0: // 微信支付成功
				ToastUtil.showToast(this, R.string.wx_pay_successful,
						Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}

}
