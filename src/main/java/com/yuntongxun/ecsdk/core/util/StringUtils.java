/*
 * Returns an empty string for null and the input unchanged if UTF-8 is reported unsupported.
 */
package com.yuntongxun.ecsdk.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes values that go into request bodies.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String encodeValue(String value) {
        if (value == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+" and "é" becomes "%C3%A9".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
