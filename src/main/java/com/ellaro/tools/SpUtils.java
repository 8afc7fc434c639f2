package com.ellaro.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ellaro.DamiTVAPP;

/**
 * Cached app state in the "globalConfig" preferences file of the application context, which
 * SettingActivity wipes on logout. Getters give null (getUpNum 0) for what was never stored.
 */
public class SpUtils {

	private static final String PREF_NAME = "globalConfig";

	private static final String KEY_GIFT_LIST = "gift_list";
	private static final String KEY_PRODUCTS = "products";
	private static final String KEY_CDN = "cdn";
	private static final String KEY_LIVE_URL = "live_url";
	private static final String KEY_LIVE_IMG_URL = "live_img_url";
	private static final String KEY_LIVE_IMG_TITLE = "live_img_title";
	private static final String KEY_LIVE_SHARED_URL = "live_shared_url";
	private static final String KEY_START_BG_IMAGE_URL = "start_bg_image_url";
	private static final String KEY_START_BG_DURATION = "start_bg_duration";
	private static final String KEY_START_BG_IMAGE_HREF = "start_bg_image_href";
	private static final String KEY_UP_NUM_PREFIX = "up_num_";

	private static SharedPreferences getPreferences() {
		return DamiTVAPP.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key) {
		return getPreferences().getString(key, null);
	}

	private static void putString(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	public static String getGiftList() {
		return getString(KEY_GIFT_LIST);
	}

	/**
	 * The products linked to the next live, as JSON.
	 */
	public static String getProducts() {
		return getString(KEY_PRODUCTS);
	}

	public static void setProducts(String json) {
		putString(KEY_PRODUCTS, json);
	}

	public static void clearProducts() {
		getPreferences().edit().remove(KEY_PRODUCTS).commit();
	}

	public static String getCdn() {
		return getString(KEY_CDN);
	}

	public static String getLiveUrl() {
		return getString(KEY_LIVE_URL);
	}

	public static String getLiveImgUrl() {
		return getString(KEY_LIVE_IMG_URL);
	}

	public static void setLiveImgUrl(String url) {
		putString(KEY_LIVE_IMG_URL, url);
	}

	public static void setLiveImgTitle(String title) {
		putString(KEY_LIVE_IMG_TITLE, title);
	}

	public static String getLiveSharedUrl() {
		return getString(KEY_LIVE_SHARED_URL);
	}

	/**
	 * The start screen's image, how long it shows and the link it opens.
	 */
	public static void setStartBgConfig(String imageUrl, String duration, String imageHref) {
		getPreferences().edit()
				.putString(KEY_START_BG_IMAGE_URL, imageUrl)
				.putString(KEY_START_BG_DURATION, duration)
				.putString(KEY_START_BG_IMAGE_HREF, imageHref)
				.commit();
	}

	/**
	 * The start image's display time in seconds, as stored by setStartBgConfig.
	 */
	public static String getStartBgDuration() {
		return getString(KEY_START_BG_DURATION);
	}

	public static int getUpNum(String key) {
		return getPreferences().getInt(KEY_UP_NUM_PREFIX + key, 0);
	}

	public static void setUpNum(String key, int num) {
		getPreferences().edit().putInt(KEY_UP_NUM_PREFIX + key, num).commit();
	}
}
