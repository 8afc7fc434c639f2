/*
 * Loads a properties file into a static cache on first use and returns that same object
 * afterwards. getPropertiesByTest keeps its own cache, separate from getProperties, and get reads
 * one key with a fallback value.
 */
package com.ellaro.tools;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

	private static Properties mProp = null;
	private static Properties mTestProp = null;

	/**
	 * An empty path or a missing file returns null without touching the cache. Otherwise the first
	 * load wins: a later call with a different existing path still returns the first file's
	 * properties.
	 */
	public static Properties getPropertiesByTest(String filepath) {
		if (TextUtils.isEmpty(filepath) || !new File(filepath).exists()) {
			return null;
		}
		if (mTestProp != null) {
			return mTestProp;
		}
		InputStream in = null;
		Properties prop = new Properties();
		try {
			in = new FileInputStream(filepath);
			prop.load(in);
		} catch (Exception e) {
			LogUtils.w("getProperties[" + filepath + "] failed. "
					+ e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// A failed load is still cached, empty or partly filled, so the file is not read again.
		mTestProp = prop;
		return mTestProp;
	}
	
	public static Properties getProperties(String filepath) {
		if (mProp != null) {
			return mProp;
		}
		InputStream in = null;
		Properties prop = new Properties();
		try {
			in = new FileInputStream(filepath);
			prop.load(in);
		} catch (Exception e) {
			LogUtils.w("getProperties[" + filepath + "] failed. "
					+ e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		mProp = prop;
		return mProp;
	}

	public static String get(Properties prop, String key, String defaultValue) {
		String value;
		// A null or empty set returns defaultValue for every key.
		if (prop == null || prop.isEmpty()) {
			value = defaultValue;
		} else {
			value = prop.getProperty(key, defaultValue);
		}
		return value;
	}
}
