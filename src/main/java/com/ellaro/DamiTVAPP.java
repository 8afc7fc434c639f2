/*
 * Sets up process-wide services when the app starts: a location client reporting to this class,
 * the image loader with placeholder images and memory and disk caches, a push agent, and a Volley
 * request queue. As the location listener, it turns each fix into province and city IDs plus an
 * address string held in public fields. The logged-in user lives in the user_pref preferences:
 * setUser writes it and getStoredUser reads it back, which Controller uses to restore the login.
 * Helpers give screen metrics, status-bar height, a permission check and a JSON device identifier.
 */
package com.ellaro;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ds.xmpp.XMPPConfigureInfo;
import com.ellaro.model.City;
import com.ellaro.model.Province;
import com.ellaro.model.User;
import com.ellaro.tools.AddressUtils;
import com.ellaro.tools.GPreferencesUtils;
import com.ellaro.tools.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

public class DamiTVAPP extends Application implements BDLocationListener {

	private static DamiTVAPP thiz;

	public static DamiTVAPP getInstance() {
		return thiz;
	}

	public static Context getContext() {
		return getInstance();
	}

	public RequestQueue mRequestQueue;
	private int defaultNetworkThreadPoolSize = 5;

	public String address;
	public String provinceID;
	public String cityID;

	private XMPPConfigureInfo mXMPPConfigureInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		initLocation(this.getApplicationContext());

		initImageLoader(this.getApplicationContext());

		initIUmeng();
		// getInstance() and getContext() return null until this point, including during the three
		// init calls above.
		thiz = this;

		// The queue is created last, so mRequestQueue stays null until onCreate reaches this line.
		mRequestQueue = Volley.newRequestQueue(this, defaultNetworkThreadPoolSize);
	}

	private void initIUmeng() {
		PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
		mPushAgent.enable(new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String token) {
			}
		});
		mPushAgent.setDebugMode(true);
		mPushAgent.setPushCheck(true);
	}

	private void initLocation(Context context) {
		LocationClient mLocationClient;

		mLocationClient = new LocationClient(context); // 声明LocationClient类

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("gcj02");// 返回的定位结果使用gcj02坐标
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
		mLocationClient.registerLocationListener(this);//注册监听函数

		mLocationClient.start();// 调用此方法就能定位并回调
	}

	private static void initImageLoader(Context context) {

		// RGB_565 stores 2 bytes per pixel instead of 4, halving decoded bitmap memory at the cost
		// of transparency.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_default)
				.showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		// NORM_PRIORITY is 5, so loader threads run at priority 3.
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps at most one decoded size per image URI in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		// The most recently queued display requests are served first.
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// The memory cache gets 8 percent of the app's available memory.
		config.memoryCacheSizePercentage(8);
		config.defaultDisplayImageOptions(defaultOptions);

		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config.build());
	}

	@Override
	public void onReceiveLocation(BDLocation location) {

		// Province and city names from the fix are mapped to IDs through AddressUtils; a failed
		// lookup yields "" rather than null.
		String province = location.getProvince();
	    String city = location.getCity();

	    AddressUtils util = new AddressUtils();
	    Province p = util.getProvinceForName(province);
	    provinceID = p == null ? "" : p.getProvinceID();
	    City c = util.getCity(province, city);
	    cityID = c == null ? "" : c.getCityID();
		int errorCode = location.getLocType();
		// The log shows the address from the previous fix, since address is only updated below.
		LogUtils.d("xx", "onReceiveLocation address=" + address + ",errorCode="
				+ errorCode);
		// Only network-based fixes set address; any other location type clears it to "".
		if (errorCode ==  BDLocation.TypeNetWorkLocation) {
			address = province + city;
		} else {
			address = "";
		}
	}

	public User getStoredUser() {
		SharedPreferences sp = this.getSharedPreferences("user_pref",
				Context.MODE_PRIVATE);
		// A new User is built on every call and is never null; keys never saved read as "".
		User user = new User();
		user.setOpenid(sp.getString("qq_open_id", ""));
		user.setSso_type(sp.getString("sso_type", ""));
		user.setUid(sp.getString("uid", ""));
		user.setUsername(sp.getString("username", ""));
		user.setUserpwd(sp.getString("userpwd", ""));
		user.setNick(sp.getString("nick", ""));
		user.setSex(sp.getString("sex", ""));
		user.setHead_image_url(sp.getString("head_image_url", ""));
		user.setVerified_anchor(sp.getString("verified_anchor", ""));
		user.setType(sp.getString("type", ""));
		user.setFirst_login(sp.getString("first_login", ""));
		user.setStatus(sp.getString("status", ""));
		return user;
	}

	public DisplayMetrics getMetrics() {
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		return metrics;
	}

	/**
	 * Persists only; Controller keeps its own in-memory user, which is set through
	 * Controller.setUser.
	 */
	public void setUser(User user) {
		// A null user is ignored and nothing is written.
		if (user != null) {
			LogUtils.e("user", user.toString());
			// The uid is also stored under app_userId through GPreferencesUtils, separately from
			// user_pref.
			GPreferencesUtils.putString(DamiTVAPP.thiz, "app_userId",
					user.getUid());
			SharedPreferences sp = this.getSharedPreferences("user_pref",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			String openid = user.getOpenid();
			// Empty openid, sso_type, username, userpwd, type and first_login keep the previously
			// stored values, while uid, nick, sex, head_image_url, verified_anchor and status are
			// overwritten every time.
			if (!TextUtils.isEmpty(openid)) {
				editor.putString("qq_open_id", openid);
			}
			String sso_type = user.getSso_type();
			if (!TextUtils.isEmpty(sso_type)) {
				editor.putString("sso_type", sso_type);
			}
			editor.putString("uid", user.getUid());

			String username = user.getUsername();
			if (!TextUtils.isEmpty(username)) {
				editor.putString("username", username);
			}
			String userpwd = user.getUserpwd();
			if (!TextUtils.isEmpty(userpwd)) {
				editor.putString("userpwd", userpwd);
			}
			editor.putString("nick", user.getNick());
			editor.putString("sex", user.getSex());
			editor.putString("head_image_url", user.getHead_image_url());
			editor.putString("verified_anchor", user.getVerified_anchor());
			editor.putString("status", user.getStatus());

			String type = user.getType();
			if (!TextUtils.isEmpty(type)) {
				editor.putString("type", type);
			}
			String first_login = user.getFirst_login();
			if (!TextUtils.isEmpty(first_login)) {
				editor.putString("first_login", first_login);
			}
			// commit writes synchronously; its boolean result is ignored.
			editor.commit();
		}
	}

	/**
	 * 获取手机状态栏高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the platform has no such resource, leaving the height at 0.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public XMPPConfigureInfo getXMPPConfigureInfo() {
		return mXMPPConfigureInfo;
	}

	public void setXMPPConfigureInfo(XMPPConfigureInfo mXMPPConfigureInfo) {
		this.mXMPPConfigureInfo = mXMPPConfigureInfo;
	}

	public static boolean checkPermission(Context context, String permission) {
		boolean result = false;
		PackageManager pm = context.getPackageManager();
		// Checks the grant recorded for this app's own package.
		if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			result = true;
		}

		return result;
	}

	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = null;
			if (checkPermission(context,
					"android.permission.READ_PHONE_STATE")) {
				// The telephony ID is read only when READ_PHONE_STATE is granted; otherwise
				// device_id starts as null.
				device_id = tm.getDeviceId();
			}
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// Fallback order is telephony ID, then MAC address, then ANDROID_ID; with no
			// permission and an empty MAC, the ANDROID_ID is used.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception while building the JSON is printed, and null is returned.
		return null;
	}
}
