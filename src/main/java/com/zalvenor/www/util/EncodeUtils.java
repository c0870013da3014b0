package com.zalvenor.www.util;

/** User-name encoding of request parameters, as StringUtils2.encode. */
public class EncodeUtils {

	public static String encode(String s) {
		return StringUtils2.encode(s);
	}
}
