/*
 * Holds the app's server hosts, encryption key and preference names as static values, with the
 * hosts and key open to replacement from a properties file when the class loads. Field
 * initializers run before the static block, so each host is first built from the default DOMAIN
 * and then replaced only by its own property.
 */
package com.ellaro.config;

import com.ellaro.DamiTVAPP;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.LogUtils;
import com.ellaro.tools.PropertiesUtil;

import java.io.File;

public class Constants {

	/**
	 * Changing DOMAIN, here or through the domain property, leaves the other hosts as they are,
	 * because they were concatenated during initialization.
	 */
	public static String DOMAIN = "streamapp.example";
	/** The service URL. */
	public static String API_HOST = "http://api." + DOMAIN;

	/** The share url. */
	public static String SHARE_HOST = "http://www." + DOMAIN;

	public static String WAP_HOST = "http://wap." + DOMAIN;

	public static String ENCRYPT_KEY = "YOUR_ENCRYPT_KEY";

	public static final String USER_PREF = "user_pref";
	/**
	 * 欢迎
	 */
	public static final String WELCOME = "welcome";
	public static final String KEY_CAN_PLAY_BY_3G = "3gcanplayvideo";

	public static final int EXIT_TIME = 2000;

	public static final String USER_AGENT = "damitv-app/android";

	public static String ELLARO_API_HOST = "http://buy." + DOMAIN
			+ "/index.php?s=/Api";

	// Values may be overridden by a properties file in the app's private files folder, which no
	// other app can write
	static {
		// When this check fails, every field keeps its built-in value.
		if (AndroidUtils.hasSdcard()) {
			try {
				String url = DamiTVAPP.getContext().getFilesDir()
						.getAbsolutePath()
						+ File.separator
						+ "ellaro.properties";
				// Each lookup passes the current field as the fallback, so a missing key keeps the
				// built-in value.
				DOMAIN = PropertiesUtil.get(
						PropertiesUtil.getPropertiesByTest(url), "domain",
						DOMAIN);
				API_HOST = PropertiesUtil.get(
						PropertiesUtil.getPropertiesByTest(url), "api_host",
						API_HOST);
				SHARE_HOST = PropertiesUtil.get(
						PropertiesUtil.getPropertiesByTest(url), "share_host",
						SHARE_HOST);
				WAP_HOST = PropertiesUtil.get(
						PropertiesUtil.getPropertiesByTest(url), "wap_host",
						WAP_HOST);
				ELLARO_API_HOST = PropertiesUtil.get(
						PropertiesUtil.getPropertiesByTest(url),
						"ellaro_api_host", ELLARO_API_HOST);
				ENCRYPT_KEY = PropertiesUtil.get(
						PropertiesUtil.getPropertiesByTest(url),
						"encryrt_key", ENCRYPT_KEY);
				LogUtils.i("API_HOST = " + API_HOST);
				LogUtils.i("SHARE_HOST = " + SHARE_HOST);
				LogUtils.i("WAP_HOST = " + WAP_HOST);
			} catch (Exception e) {
			}

		}
	}
}
