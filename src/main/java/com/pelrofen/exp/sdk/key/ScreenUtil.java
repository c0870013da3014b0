/*
 * Converts dp to whole pixels using the display density.
 */
package com.pelrofen.exp.sdk.key;

import android.content.Context;

/**
 * Screen sizes of the scanning screens: those of util.ScreenUtil, plus dp to pixels.
 */
public class ScreenUtil extends com.zalvenor.www.util.ScreenUtil {

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5, which
		// becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
