/*
 * Decodes with Base64.DEFAULT, so line breaks are accepted and malformed input throws
 * IllegalArgumentException.
 */
package com.yuntongxun.ecsdk.core.util;

import android.util.Base64;

/**
 * Base64 decoding of user data that comes with an incoming call.
 */
public final class DecodeUtil {

    private DecodeUtil() {
    }

    public static byte[] decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
