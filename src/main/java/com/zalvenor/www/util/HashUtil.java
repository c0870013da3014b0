/*
 * Computes SHA-1 or MD5 digests of a string and returns them as lowercase hexadecimal; each public
 * method calls digest and then toHex.
 */
package com.zalvenor.www.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * Writes two characters per byte, so a 20-byte SHA-1 gives 40 characters and a 16-byte MD5
     * gives 32; for example, byte 0x3A gives '3' and then 'a'.
     */
    private static String toHex(byte[] hash) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            // high nibble first, then low nibble
            for (int i = (b >>> 4) & 0xf, j = 0; ; b = (byte) (b & 0xf), i = b, j++) {
                // After masking, i is in 0..15, and values 10..15 become 'a'..'f'.
                if (i < 0 || i > 9) {
                    sb.append((char) (i - 10 + 'a'));
                } else {
                    sb.append((char) (i + '0'));
                }
                // j counts nibbles, so the loop stops after the second one.
                if (j >= 1) {
                    break;
                }
            }
        }
        return sb.toString();
    }

    public static String sha1(String plainText) {
        // If digest returns null, toHex throws NullPointerException.
        byte[] sha1 = HashUtil.digest("SHA-1", plainText);
        return toHex(sha1);
    }

    public static String md5(String plainText) {
        byte[] md5 = HashUtil.digest("MD5", plainText);
        return toHex(md5);
    }

    private static byte[] digest(String algorithm, String plainText) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(algorithm);
            if (md == null) {
                return null;
            }
            // ISO-8859-1 encodes each character as one byte; characters above U+00FF are
            // encoded as '?'.
            byte[] bytes = plainText.getBytes("iso-8859-1");
            md.update(bytes, 0, bytes.length);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            return null;
        }
        // digest() returns the hash and resets md.
        return md.digest();
    }
}
