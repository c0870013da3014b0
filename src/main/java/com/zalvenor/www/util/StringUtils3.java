package com.zalvenor.www.util;

/** Emptiness check of StringUtils2 under the name some callers use. */
public class StringUtils3 {

	public static boolean isEmpty(String s) {
		return StringUtils2.isEmpty(s);
	}
}
