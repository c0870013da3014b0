/*
 * Passes a URL and an ImageView to a caller-supplied Universal Image Loader. It uses either the
 * loader's default options or one drawable for the loading, empty and failed states.
 */
package com.zalvenor.www.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Shows pictures from a URL with the app's image loader. */
public class ImageLoaderUtil {

	public static void displayImage(ImageLoader loader, String url, ImageView view) {
		loader.displayImage(url, view);
	}

	/** With resId (0 for none) shown while loading, for an empty URL and when loading fails. */
	public static void displayImageWithPlaceholder(ImageLoader loader, String url, ImageView view, int resId) {
		// Images loaded with these options are cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		loader.displayImage(url, view, options);
	}
}
