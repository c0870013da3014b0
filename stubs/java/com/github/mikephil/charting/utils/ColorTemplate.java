// Stand-in for MPAndroidChart's utils.ColorTemplate (MPAndroidChart 3.0.x is not served by any registry):
// getHoloBlue is Android's holo blue.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static int getHoloBlue() {
        return Color.rgb(0x33, 0xB5, 0xE5);
    }
}
