/*
 * Reads a whole asset into memory through a byte buffer and decodes it in one go.
 */
package com.zalvenor.www.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads files from the app's assets. */
public class AssetUtil {

	/** The asset's text (UTF-8), "" when it can't be read. */
	public static String readAssetAsString(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				// Decoding only after all bytes are in keeps multi-byte characters whole across
				// the 8 KB buffer edges.
				return out.toString("UTF-8");
			} finally {
				// Closed even when reading fails.
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
