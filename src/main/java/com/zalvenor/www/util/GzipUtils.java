/*
 * Turns a Base64 string holding gzip data back into UTF-8 text: it decodes, inflates through a
 * stream into a buffer, then decodes the bytes. uncompress is another name for the same step.
 */
package com.zalvenor.www.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** Print commands that the backend sends gzip-compressed and Base64-encoded. */
public class GzipUtils {

	/** The UTF-8 text of Base64 gzip data; "" when it can't be read. */
	public static String decodeBase64Gunzip(String data) {
		if (data == null || data.length() == 0) {
			return "";
		}
		try {
			// Malformed Base64 throws IllegalArgumentException, and data that isn't gzip throws
			// IOException; both end in the catch.
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String uncompress(String data) {
		return decodeBase64Gunzip(data);
	}
}
