/*
 * Builds Alipay parameter maps and turns each one into the order string the SDK takes:
 * buildQueryString gives the sorted, URL-encoded pairs and buildSignedString gives the "sign="
 * part, and callers join the two with "&". Both go through join, so the signed text and the sent
 * text list the same keys in the same order, but only the sent text has encoded values. The
 * sign_type put into a map must agree with the rsa2 flag later passed for signing.
 */
package com.zalvenor.www.alipay;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parameters of Alipay requests that the app signs itself: the account authorisation
 * (buildAuthParams) and a payment order (buildPayParams), written as a query string and signed
 * with the RSA private key (SHA256withRSA for RSA2, else SHA1withRSA). Without a usable key the
 * signature stays empty and Alipay refuses the request.
 */
public class AuthInfoBuilder {

	/**
	 * Fixed account-auth fields plus the three ids given; only sign_type varies, "RSA2" or "RSA"
	 * according to rsa2.
	 */
	public static Map<String, String> buildAuthParams(String pid, String appId, String targetId, boolean rsa2) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("apiname", "com.alipay.account.auth");
		params.put("method", "alipay.open.auth.sdk.code.get");
		params.put("app_id", appId);
		params.put("app_name", "mc");
		params.put("biz_type", "openservice");
		params.put("pid", pid);
		params.put("product_id", "APP_FAST_LOGIN");
		params.put("scope", "kuaijie");
		params.put("target_id", targetId);
		params.put("auth_type", "AUTHACCOUNT");
		params.put("sign_type", rsa2 ? "RSA2" : "RSA");
		return params;
	}

	/** A payment order: out_trade_no, total_amount and subject go into biz_content. */
	public static Map<String, String> buildPayParams(String appId, String billNo, String amount, String subject,
													 String timestamp, boolean rsa2) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		// biz_content is one JSON text held in a single parameter, and it is encoded and signed
		// like any other value.
		params.put("biz_content", "{\"timeout_express\":\"30m\",\"product_code\":\"QUICK_MSECURITY_PAY\",\"total_amount\":\""
				+ amount + "\",\"subject\":\"" + subject + "\",\"out_trade_no\":\"" + billNo + "\"}");
		params.put("charset", "utf-8");
		params.put("method", "alipay.trade.app.pay");
		params.put("sign_type", rsa2 ? "RSA2" : "RSA");
		params.put("timestamp", timestamp);
		params.put("version", "1.0");
		return params;
	}

	/** key=value pairs in key order, values URL-encoded. */
	public static String buildQueryString(Map<String, String> params) {
		return join(params, true);
	}

	/** "sign=" and the URL-encoded signature of the unencoded pairs. */
	public static String buildSignedString(Map<String, String> params, String privateKey, boolean rsa2) {
		// The signature covers the raw pairs, for example "a=x y&b=2", while buildQueryString
		// sends "a=x+y&b=2". sign itself is not in params, so it is never part of the signed text.
		String sign = sign(join(params, false), privateKey, rsa2);
		try {
			// Base64 output can hold '+', '/' and '=', and these must be encoded to survive as a
			// query value.
			return "sign=" + URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "sign=";
		}
	}

	private static String join(Map<String, String> params, boolean encode) {
		// Keys are sorted in String order, so the output never depends on the HashMap's iteration
		// order.
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// A null value is written as an empty one, giving "key=".
			String value = params.get(key) == null ? "" : params.get(key);
			if (encode) {
				try {
					value = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is always there.
				}
			}
			// '&' goes only between pairs, so an empty map gives "".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(value);
		}
		return sb.toString();
	}

	private static String sign(String content, String privateKey, boolean rsa2) {
		try {
			// privateKey is Base64 text of a PKCS#8 key, and it is decoded and parsed again on
			// every call.
			PrivateKey key = KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the signature on one line, with no line breaks inside the value.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
