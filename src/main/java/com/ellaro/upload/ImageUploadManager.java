package com.ellaro.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.ellaro.config.Constants;
import com.ellaro.http.Request;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.MD5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads a local image to the file storage as a Qiniu form upload: POST <host>/upload with the
 * multipart fields token, key and file. The host is the one of Constants.API_HOST, and the
 * uploaded file is served at <host>/files/<key>, the URL onComplete reports. The upload token is
 * signed here with Constants.ENCRYPT_KEY. The upload runs on a background thread and the callback
 * runs on the main thread.
 */
public class ImageUploadManager {

	private static final String TAG = "ImageUploadManager";
	private static final String BOUNDARY = "----ellaroUpload";

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public ImageUploadManager(Context context, Request request) {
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

	public void upload(final String localFilePath, final String key, final UploadCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = null;
				try {
					url = post(localFilePath, key);
				} catch (Exception e) {
					LogUtils.e(TAG, "upload failed: " + e);
				}
				final String imageUrl = url;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (imageUrl == null) {
							callBack.onFail();
						} else {
							callBack.onComplete(key, imageUrl);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Returns the served URL of the uploaded file, or null when the storage refuses it.
	 */
	private String post(String localFilePath, String key) throws Exception {
		URL api = new URL(Constants.API_HOST);
		String host = api.getProtocol() + "://" + api.getAuthority();
		HttpURLConnection conn = (HttpURLConnection) new URL(host + "/upload").openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		try {
			writeField(out, "token", token(key));
			writeField(out, "key", key);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ new File(localFilePath).getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(localFilePath);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		} finally {
			out.close();
		}
		int code = conn.getResponseCode();
		InputStream body = code == 200 ? conn.getInputStream() : conn.getErrorStream();
		String answer = body == null ? "" : read(body);
		conn.disconnect();
		if (code != 200) {
			LogUtils.e(TAG, "upload refused: " + code + " " + answer);
			return null;
		}
		return host + "/files/" + key;
	}

	private static void writeField(OutputStream out, String name, String value) throws Exception {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value
				+ "\r\n").getBytes("UTF-8"));
	}

	/**
	 * Qiniu-style token: the signature and the URL-safe Base64 put policy (scope = key, valid for an
	 * hour), joined by ':'.
	 */
	private static String token(String key) throws Exception {
		long deadline = System.currentTimeMillis() / 1000 + 3600;
		String policy = Base64.encodeToString(("{\"scope\":\"" + key + "\",\"deadline\":" + deadline + "}")
				.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(Constants.ENCRYPT_KEY.getBytes("UTF-8"), "HmacSHA1"));
		String sign = Base64.encodeToString(mac.doFinal(policy.getBytes("UTF-8")), Base64.URL_SAFE | Base64.NO_WRAP);
		return sign + ":" + policy;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
