/*
 * Two null-safe helpers: an empty check that treats null as empty, and a null-to-"" conversion.
 */
package com.yuntongxun.ecsdk.core.util;

/**
 * Null-safe string helpers.
 */
public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String safeString(String s) {
        return s == null ? "" : s;
    }
}
