/*
 * Parses a raw payment result into its status and result values by splitting on semicolons and
 * taking the text between a key's "={" and the last "}". A null string leaves both values null.
 */
package com.ellaro.model;

/**
 * The Alipay SDK's pay result, "resultStatus={..};memo={..};result={..}".
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String part : rawResult.split(";")) {
			// resultStatus must be tested first because it also starts with "result". Otherwise
			// its part would reach the result branch, where valueOf returns null and overwrites
			// result.
			if (part.startsWith("resultStatus")) {
				resultStatus = valueOf(part, "resultStatus");
			} else if (part.startsWith("result")) {
				result = valueOf(part, "result");
			}
		}
	}

	private static String valueOf(String content, String key) {
		String prefix = key + "={";
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	/** "9000" paid, "8000" being confirmed, anything else failed. */
	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
