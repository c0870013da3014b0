/*
 * Delegates to StringUtils.encode, so both names always produce the same encoding.
 */
package com.zalvenor.www.util;

/** User-name encoding of request parameters, as StringUtils.encode. */
public class EncodeUtils {

	public static String encode(String s) {
		return StringUtils.encode(s);
	}
}
