/*
 * Reads resultStatus, result and memo straight from the raw map, then scans result for the three
 * fields it keeps. A field stays null when its source is missing, and a null map leaves every
 * field null.
 */
package com.zalvenor.www.alipay;

import android.text.TextUtils;

import java.util.Map;

/**
 * Answer of the Alipay AuthTask: resultStatus, memo and result, and from result the fields
 * result_code, auth_code and alipay_open_id ("key=value&key=value"). With removeBrackets the
 * values lose the quotes or braces around them.
 */
public class AuthResult {
	private String resultStatus;
	private String result;
	private String memo;
	private String resultCode;
	private String authCode;
	private String alipayOpenId;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
		if (TextUtils.isEmpty(result)) {
			return;
		}
		// Each pair is cut at its first '=', so "a=b=c" gives key "a" and value "b=c". Pairs with
		// no '=' and unknown keys are skipped, and a repeated key keeps its last value.
		for (String pair : result.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			String value = removeBrackets ? strip(pair.substring(eq + 1)) : pair.substring(eq + 1);
			if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("auth_code")) {
				authCode = value;
			} else if (key.equals("alipay_open_id")) {
				alipayOpenId = value;
			}
		}
	}

	private static String strip(String value) {
		// Drops the first and last characters, so "\"200\"" becomes 200; values shorter than two
		// characters are kept as they are.
		if (value.length() >= 2 && (value.startsWith("\"") || value.startsWith("{"))) {
			return value.substring(1, value.length() - 1);
		}
		return value;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}
}
