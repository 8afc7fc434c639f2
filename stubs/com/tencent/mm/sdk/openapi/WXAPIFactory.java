/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk; the registry serves only the later
 * com.tencent.mm.opensdk package). There is no WeChat here, so a payment is never made: sendReq of
 * a complete PayReq (after registerApp) answers as WeChat does when the user backs out of the pay
 * screen, by starting the app's <package>.wxapi.WXPayEntryActivity with the answer in the intent
 * extras; the activity's handleIntent(intent, handler) then calls handler.onResp with type 5
 * (COMMAND_PAY_BY_WX) and errCode -2 (cancelled). An incomplete request or one before registerApp
 * is refused (false) and answers nothing.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	private static final String KEY_TYPE = "_wxapi_command_type";
	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {

		private final Context context;
		private String appId;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return appId != null;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (appId == null || req == null || req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX
					|| !req.checkArgs()) {
				return false;
			}
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(KEY_TYPE, req.getType());
			intent.putExtra(KEY_ERR_CODE, -2);
			intent.putExtra(KEY_ERR_STR, "用户取消");
			intent.putExtra(KEY_TRANSACTION, req.transaction);
			context.startActivity(intent);
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent == null ? null : intent.getExtras();
			if (extras == null || handler == null || !extras.containsKey(KEY_TYPE)) {
				return false;
			}
			final int type = extras.getInt(KEY_TYPE);
			BaseResp resp = new BaseResp() {
				@Override
				public int getType() {
					return type;
				}
			};
			resp.errCode = extras.getInt(KEY_ERR_CODE);
			resp.errStr = extras.getString(KEY_ERR_STR);
			resp.transaction = extras.getString(KEY_TRANSACTION);
			handler.onResp(resp);
			return true;
		}
	}
}
