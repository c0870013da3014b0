/*
 * Each call opens the grid_cache preferences afresh and lets ObjectPreferences store or read the
 * whole list under the given key.
 */
package com.zalvenor.www.util;

import android.content.Context;

import com.zalvenor.www.bean.DgvItem;

import java.util.ArrayList;

/** The home grid's entries, kept per key (user and list) through ObjectPreferences. */
public class CacheUtil {

	private static ObjectPreferences store(Context context) {
		return new ObjectPreferences(context.getSharedPreferences("grid_cache", Context.MODE_PRIVATE));
	}

	public static void saveList(Context context, ArrayList<DgvItem> items, String key) {
		store(context).putObject(key, items);
	}

	/** The saved list; an empty list when nothing is saved. */
	@SuppressWarnings("unchecked")
	public static ArrayList<DgvItem> loadList(Context context, String key) {
		Object o = store(context).getObject(key);
		// Anything but an ArrayList, null included, gives a new empty list; the elements are not
		// checked.
		return o instanceof ArrayList ? (ArrayList<DgvItem>) o : new ArrayList<DgvItem>();
	}

	public static ArrayList<DgvItem> getList(Context context, String key) {
		return loadList(context, key);
	}
}
