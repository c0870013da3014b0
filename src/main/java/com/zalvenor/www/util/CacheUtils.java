/*
 * loadTemplate checks the cache first and otherwise downloads with a blocking OkHttp call, storing
 * only non-empty bodies, so it must run off the main thread. Cache names come from the MD5 of the
 * URL, one file per URL.
 */
package com.zalvenor.www.util;

import com.zalvenor.www.app.KDGApplication;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Print templates, fetched once from their URL and then read from a file cache. */
public class CacheUtils {

	private static File dir() {
		File dir = new File(KDGApplication.instance.getFilesDir(), "templates");
		dir.mkdirs();
		return dir;
	}

	/** The cache file's path for StorageUtils. */
	private static String path(String url) {
		return "templates/" + HashUtil.md5(url);
	}

	/** The template at url: from the cache, else downloaded and cached; "" when it can't be had. */
	public static String loadTemplate(String url) {
		if (url == null || url.length() == 0) {
			return "";
		}
		// A cached template is returned without any network check.
		if (new StorageUtils().exists2(path(url))) {
			return readCache(url);
		}
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
			// A failed status or a missing body gives "" and nothing is cached, so the next call
			// tries again.
			String body = response.isSuccessful() && response.body() != null ? response.body().string() : "";
			response.close();
			if (body.length() > 0) {
				StorageUtils.writeText(body, path(url));
			}
			return body;
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The cached template of url, "" when none is cached. */
	public static String readCache(String url) {
		try {
			return StorageUtils.readText(path(url));
		} catch (IOException e) {
			return "";
		}
	}

	public static void clear() {
		File[] files = dir().listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
