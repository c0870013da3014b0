/*
 * Static helpers used across the SDK: empty checks, null defaults, lenient number parsing,
 * splitting and joining, clocks, ECError construction, a device description and a device-id
 * fallback. Several methods are aliases that call a single implementation. The static context is
 * only set and tested here.
 */
package com.yuntongxun.ecsdk.core.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.yuntongxun.ecsdk.ECError;

/**
 * String, number and time helpers of the SDK.
 */
public final class StringUtils2 {

    /**
     * Set by setContext and only tested by hasContext.
     */
    private static Context context;

    private StringUtils2() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * isNullOrEmpty and isNullOrNil both call isEmpty; a whitespace-only string counts as not
     * empty.
     */
    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isNullOrNil(String s) {
        return isEmpty(s);
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String nullAsEmpty(String s) {
        return nullToEmpty(s);
    }

    /**
     * nullAsEmpty and nullAsNil both map null to "" through nullToEmpty.
     */
    public static String nullAsNil(String s) {
        return nullToEmpty(s);
    }

    public static boolean nullAsFalse(Boolean b) {
        return b != null && b;
    }

    public static int parseInt(String s, int def) {
        try {
            // Trims first, so " 42 " gives 42. "4.2", "" and values outside the int range return
            // def.
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long parseLong(String s, long def) {
        try {
            return s == null ? def : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static long toLong(String s, long def) {
        return parseLong(s, def);
    }

    /** Null for an empty string. */
    public static String[] split(String s, String separator) {
        // Returns null, not an empty array, for null or "".
        if (isEmpty(s)) {
            return null;
        }
        // Pattern.quote makes "." or "|" split literally. String.split drops trailing empty parts,
        // so "a,b,," gives [a, b].
        return s.split(java.util.regex.Pattern.quote(separator));
    }

    /**
     * A null element is appended as "null"; join({1, null}, ",") gives "1,null".
     */
    public static String join(Object[] parts, String separator) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String join(int[] parts, String separator) {
        if (parts == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    public static String join(Iterable<?> parts, String separator) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // Puts a separator before a part only if the text built so far is not empty. ["",
                // "a"] with "," therefore gives "a", while the array version gives ",a".
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Seconds since the epoch. */
    public static long timestamp() {
        // Integer division drops the milliseconds: 1500 ms gives 1.
        return System.currentTimeMillis() / 1000L;
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Uses an empty message.
     */
    public static ECError toErrorInfo(int code) {
        return new ECError(code, "");
    }

    public static ECError toErrorInfo(int code, String message) {
        return new ECError(code, message);
    }

    public static String getSystemInfo() {
        // Produces text such as "Android;13;Google;Pixel 7".
        return "Android;" + Build.VERSION.RELEASE + ";" + Build.MANUFACTURER + ";" + Build.MODEL;
    }

    public static boolean hasContext() {
        return context != null;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static String hashUserName(String name) {
        // getBytes() uses the platform default charset, and null is hashed as the empty string.
        return DigestUtil.digest(nullToEmpty(name).getBytes());
    }

    public static String getFallbackId(Context ctx) {
        String id = ctx == null ? null
                : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Build.SERIAL is used when there is no context or when ANDROID_ID is null.
        return id == null ? Build.SERIAL : id;
    }

    /** Drops control characters. */
    public static String sanitize(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Keeps every char from space upward, plus newline and tab, so "\r" and "\0" are
            // dropped.
            if (c >= ' ' || c == '\n' || c == '\t') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
