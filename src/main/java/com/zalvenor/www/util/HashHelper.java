/*
 * Both methods pass straight to HashUtil.md5, so md5 and hash return identical results.
 */
package com.zalvenor.www.util;

/** MD5 of request signatures and file keys, through HashUtil. */
public class HashHelper {

	public static String md5(String s) {
		return HashUtil.md5(s);
	}

	public static String hash(String s) {
		return HashUtil.md5(s);
	}
}
