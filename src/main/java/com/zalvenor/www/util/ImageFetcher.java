/*
 * Queries MediaStore for every external picture, newest modified first, and groups the results
 * into folder buckets that it keeps for later calls. One shared instance holds the application
 * context set by init and the last result. init must run before the first getBuckets, which
 * otherwise has no context to query with.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalvenor.www.bean.ImageBucket;
import com.zalvenor.www.bean.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The device's pictures, grouped by folder (MediaStore). */
public class ImageFetcher {

	private static ImageFetcher instance;
	private Context context;
	/**
	 * The cached result, returned as the same list object until a refresh replaces it.
	 */
	private List<ImageBucket> buckets;

	public static ImageFetcher getInstance() {
		if (instance == null) {
			instance = new ImageFetcher();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The folders with their pictures; read again when refresh is true or nothing was read yet. */
	public List<ImageBucket> getBuckets(boolean refresh) {
		if (buckets != null && !refresh) {
			return buckets;
		}
		// LinkedHashMap keeps folders in the order their first, most recently modified picture
		// appears in the query.
		Map<String, ImageBucket> map = new LinkedHashMap<>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Following the columns array, index 2 is the folder name, 0 the id and 1 the file
				// path.
				String name = cursor.getString(2);
				ImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(name, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// No separate thumbnail is looked up; the full picture path serves as the
				// thumbnail.
				item.thumbnailPath = item.imagePath;
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		buckets = new ArrayList<>(map.values());
		return buckets;
	}
}
