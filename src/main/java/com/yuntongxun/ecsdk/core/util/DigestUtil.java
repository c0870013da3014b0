/*
 * Returns an empty string, not an exception, when MD5 is unavailable.
 */
package com.yuntongxun.ecsdk.core.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of bytes as 32 lower-case hex digits.
 */
public final class DigestUtil {

    private DigestUtil() {
    }

    public static String digest(byte[] data) {
        try {
            byte[] md = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(md.length * 2);
            for (byte b : md) {
                // The mask turns a negative byte into 0–255, so -1 prints as "ff" and 10 prints as
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
