/*
 * Converts between dp and px using the screen density, which the constructor reads once into
 * static fields. dp2px and px2dp rely on that value, so a DensityUtil must be built first or
 * density stays 0.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * DensityUtil类提供获取屏幕密度的方法
 */
public class DensityUtil {
    private static final String TAG = "DensityUtil";
    private static float densityDpi;
    private static DisplayMetrics displayMetrics;
    private static float density;

    public DensityUtil(Context context) {
        displayMetrics = new DisplayMetrics();
        displayMetrics = context.getApplicationContext().getResources()
                .getDisplayMetrics();
        setDensityDpi(displayMetrics.densityDpi);
        // Float division by the 160 dpi baseline, e.g. 480 dpi gives 3.0.
        density = getDensityDpi() / 160;
    }

    public static float getDensityDpi() {
        return densityDpi;
    }

    public static void setDensityDpi(float densityDpi) {
        DensityUtil.densityDpi = densityDpi;
    }

    /**
     * 根据手机的分辨率从dp转px
     */
    public static int dp2px(float dpValue) {
        // Adds 0.5 before truncating in order to round, e.g. 10.5 dp at density 3.0 is 31.5, and
        // adding 0.5 truncates to 32.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从px转dp
     */
    public int px2dp(float dpValue) {
        return (int) (dpValue / density + 0.5f);
    }

    @Override
    public String toString() {
        return " dmDensityDpi:" + densityDpi;
    }

}
