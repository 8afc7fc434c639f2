package com.ellaro.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ellaro.config.Constants;
import com.ellaro.http.Request;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.MD5Utils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads a local file to the file storage through the Qiniu SDK's UploadManager, to the up host
 * <host>/upload, where <host> is the one of Constants.API_HOST; the uploaded file is served at
 * <host>/files/<key>, the URL onComplete reports. The upload token is signed here with
 * Constants.ENCRYPT_KEY. The callback runs on the main thread.
 */
public class ImageUploadManager {

	private static final String TAG = "ImageUploadManager";
	/** The access key the token names; the secret key is Constants.ENCRYPT_KEY. */
	private static final String ACCESS_KEY = "ellaro";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final String mHost;
	private final UploadManager mUploadManager;

	public ImageUploadManager(Context context, Request request) {
		Uri api = Uri.parse(Constants.API_HOST);
		mHost = api.getScheme() + "://" + api.getEncodedAuthority();
		// The SDK posts to <scheme>://<up domain>, so the up domain carries the upload path. Every file
		// goes as one form upload, the upload the storage takes.
		mUploadManager = new UploadManager(new Configuration.Builder()
				.zone(new FixedZone(new String[] { api.getEncodedAuthority() + "/upload" }))
				.useHttps("https".equals(api.getScheme())).putThreshhold(Integer.MAX_VALUE).build());
	}

	public interface UploadCallBack {
		void onFail();

		void onComplete(String key, String imageUrl);
	}

	/**
	 * A new key on every call, so a new picture never takes the URL of an older one.
	 */
	public String getVideoThumbnailMd5Key(String uid) {
		return MD5Utils.getMD5String(uid + "_" + System.currentTimeMillis());
	}

	public void upload(String localFilePath, String key, UploadCallBack callBack) {
		upload(localFilePath, key, null, null, callBack);
	}

	/**
	 * With a callbackUrl, the token's policy has the storage post key=<key> and <name>=<value> of
	 * each "x:<name>" of params (the upload's user variables) to callbackUrl after the upload.
	 */
	public void upload(String localFilePath, final String key, String callbackUrl, Map<String, String> params,
			final UploadCallBack callBack) {
		String token;
		try {
			token = token(key, callbackUrl, params);
		} catch (Exception e) {
			LogUtils.e(TAG, "no upload token: " + e);
			token = "";
		}
		mUploadManager.put(localFilePath, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String k, final ResponseInfo info, JSONObject response) {
				// The SDK answers an upload that could not connect on its own thread.
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (info.isOK()) {
							callBack.onComplete(key, mHost + "/files/" + key);
						} else {
							LogUtils.e(TAG, "upload failed: " + info);
							callBack.onFail();
						}
					}
				});
			}
		}, new UploadOptions(params, null, false, null, null));
	}

	/**
	 * Qiniu upload token: the access key, the signature and the URL-safe Base64 put policy (scope =
	 * key, valid for an hour, and the callback), joined by ':'.
	 */
	private static String token(String key, String callbackUrl, Map<String, String> params) throws Exception {
		JSONObject policy = new JSONObject().put("scope", key).put("deadline", System.currentTimeMillis() / 1000 + 3600);
		if (callbackUrl != null) {
			StringBuilder body = new StringBuilder("key=$(key)");
			for (String name : params.keySet()) {
				body.append('&').append(name.substring(2)).append("=$(").append(name).append(')');
			}
			policy.put("callbackUrl", callbackUrl).put("callbackBody", body.toString());
		}
		String encoded = Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(Constants.ENCRYPT_KEY.getBytes("UTF-8"), "HmacSHA1"));
		String sign = Base64.encodeToString(mac.doFinal(encoded.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
		return ACCESS_KEY + ":" + sign + ":" + encoded;
	}
}
