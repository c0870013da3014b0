/*
 * Both methods pass the context to ScreenUtil and return its values unchanged, so callers in this
 * package need not import util.
 */
package com.zalvenor.www.view;

import android.content.Context;

import com.zalvenor.www.util.ScreenUtil;

/**
 * Screen size under the name that views and screens import; util.ScreenUtil does the work.
 */
public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }
}
