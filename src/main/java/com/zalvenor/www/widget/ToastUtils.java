/*
 * A pass-through: show forwards its context and text unchanged to the ui package's ToastUtils.
 */
package com.zalvenor.www.widget;

import android.content.Context;

/**
 * The toast helper under the name that StampScanAct imports; it hands over to
 * com.zalvenor.www.ui.ToastUtils.
 */
public class ToastUtils {
    public static void show(Context context, String text) {
        com.zalvenor.www.ui.ToastUtils.show(context, text);
    }
}
