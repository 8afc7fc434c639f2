package com.ellaro.tools;

import java.util.regex.Pattern;

public class Validator {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");

	/**
	 * A mainland China mobile number: 11 digits starting with 13 to 19. False for null or "".
	 */
	public static boolean isMobileNum(String s) {
		return s != null && MOBILE.matcher(s).matches();
	}

	/**
	 * A password may hold only ASCII letters and digits (its length is checked separately).
	 */
	public static boolean isCheckPw(String s) {
		return s != null && PASSWORD.matcher(s).matches();
	}

	/**
	 * True for null, "" or only whitespace.
	 */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}
}
