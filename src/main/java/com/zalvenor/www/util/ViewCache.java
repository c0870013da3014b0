/*
 * Caches findViewById results per row in a SparseArray stored as the row's tag, so a reused row
 * view finds its children without searching again.
 */
package com.zalvenor.www.util;

import android.util.SparseArray;
import android.view.View;

/** Row views looked up once per row and kept in the row's tag. */
public class ViewCache {

	@SuppressWarnings("unchecked")
	public static View findCachedView(View row, int id) {
		SparseArray<View> cache;
		// Any other tag on the row is replaced by the cache.
		if (row.getTag() instanceof SparseArray) {
			cache = (SparseArray<View>) row.getTag();
		} else {
			cache = new SparseArray<View>();
			row.setTag(cache);
		}
		View view = cache.get(id);
		if (view == null) {
			view = row.findViewById(id);
			// An id that is not found caches null, so the next call searches again.
			cache.put(id, view);
		}
		return view;
	}
}
