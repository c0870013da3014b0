package com.zalvenor.www.util;

/** Time formats of StringUtils2 under the name some callers use. */
public class StringUtils {

	public static String formatTime(String s) {
		return StringUtils2.formatTime(s);
	}
}
