/*
 * Measures every row of a ListView's adapter and fixes the list's height to their sum plus
 * dividers, so it can sit inside a scrolling page.
 */
package com.zalvenor.www.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Sizes a list inside a scrolling page to the height of all its rows. */
public class ListViewUtil {

	public static void setListViewHeightToContent(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		// Dividers sit only between rows: three rows of 50 px with 2 px dividers give 154 px. The
		// list must already have layout params.
		listView.getLayoutParams().height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.requestLayout();
	}
}
