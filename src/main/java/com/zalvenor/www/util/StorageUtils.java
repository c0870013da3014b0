/*
 * Reads and writes UTF-8 text files at relative paths under the app's files directory, resolved
 * through KDGApplication.instance. It also names the photo file the camera screens share.
 */
package com.zalvenor.www.util;

import android.content.Context;

import com.zalvenor.www.app.KDGApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Text files under the app's files folder (paths such as "zalvenor/province_data.json"), and the photo file. */
public class StorageUtils {

	private static File file(String path) {
		return new File(KDGApplication.instance.getFilesDir(), path);
	}

	public boolean exists2(String path) {
		return file(path).exists();
	}

	public static String readText(String path) throws IOException {
		// A missing file throws FileNotFoundException to the caller, and the finally closes the
		// stream on every path.
		InputStream in = new FileInputStream(file(path));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public static void writeText(String text, String path) {
		File f = file(path);
		// Parent folders are created first, so nested paths such as "zalvenor/province_data.json"
		// can be written; null text writes an empty file.
		f.getParentFile().mkdirs();
		try {
			OutputStream out = new FileOutputStream(f);
			try {
				out.write((text == null ? "" : text).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			// Write failures are only printed, and the caller gets no sign of them.
			e.printStackTrace();
		}
	}

	/** The one file that the camera screens write their photo to. */
	public static File getPictureFile(Context context) {
		// Uses the given context rather than KDGApplication.instance, but it resolves to the same
		// files folder.
		return new File(context.getFilesDir(), "pic.jpg");
	}
}
