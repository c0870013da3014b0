/*
 * Reports whether a navigation bar is present, through PhoneUtils, and pads a view's bottom by the
 * system's navigation bar height.
 */
package com.zalvenor.www.util;

import android.app.Activity;
import android.view.View;

/** Keeps full-screen content clear of the on-screen navigation bar. */
public class ImmersiveUtil {

	public static boolean hasNavigationBar(Activity activity) {
		return PhoneUtils.hasNavigationBar(activity);
	}

	public static boolean isNeeded(Activity activity) {
		return hasNavigationBar(activity);
	}

	/** Adds the navigation bar's height to the view's bottom padding. */
	public static void adjustForNavigationBar(View view) {
		// getIdentifier returns 0 when the dimension doesn't exist, which gives a height of 0 and
		// leaves the padding unchanged.
		int id = view.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
		int height = id > 0 ? view.getResources().getDimensionPixelSize(id) : 0;
		// The height is added to the current padding, so calling this twice on one view pads it
		// twice.
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom() + height);
	}

	public static void apply(View view) {
		adjustForNavigationBar(view);
	}
}
