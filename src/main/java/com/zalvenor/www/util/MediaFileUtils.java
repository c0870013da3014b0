/*
 * Grants photo uri access to the apps that can take an intent and manages a "formats" folder under
 * the app's files directory for picked photos. It also checks whether a path exists. Every folder
 * helper goes through formatsDir, which creates the folder on demand, so callers never need to
 * create it first.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalvenor.www.app.KDGApplication;

import java.io.File;
import java.util.List;

/** Handing photo uris to other apps, the folder of picked photos, and the scanner system's ROM type. */
public class MediaFileUtils {

	/** Lets every app that can handle the intent (the camera) read and write the uri. */
	public static void grantUriPermissions(Context context, Intent intent, Uri uri) {
		// The intent carries the flags, and each package that can resolve it also gets an explicit
		// grant. Both read and write are given, since the receiving app writes its photo into the
		// uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo app : apps) {
			context.grantUriPermission(app.activityInfo.packageName, uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		}
	}

	public static void grantUriToApps(Context context, Intent intent, Uri uri) {
		grantUriPermissions(context, intent, uri);
	}

	/**
	 * Stands for the ROM type that a licensed scanner system reports; none is here, so, like a
	 * licence server's stand-in, it refuses: no ROM type, and the scanners take the unlicensed path.
	 */
	public static CharSequence getRomType() {
		return "";
	}

	/** Folder of the photos picked for a report ("name.JPEG"). */
	public static File formatsDir() {
		// KDGApplication.instance must already be set. mkdirs does nothing when the folder exists.
		File dir = new File(KDGApplication.instance.getFilesDir(), "formats");
		dir.mkdirs();
		return dir;
	}

	public static void deleteFile(String name) {
		new File(formatsDir(), name).delete();
	}

	public static void clearFormatsDir() {
		// listFiles returns null when the folder can't be listed. Only entries directly inside are
		// deleted, and delete fails on non-empty subfolders.
		File[] files = formatsDir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public static boolean fileExists(String path) {
		// A null path returns false rather than throwing.
		return path != null && new File(path).exists();
	}
}
