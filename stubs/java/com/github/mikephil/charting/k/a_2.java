// Stand-in for MPAndroidChart's utils.ColorTemplate under the obfuscated name the code uses (k.a_2) (MPAndroidChart 3.0.x is not served by any registry):
// a() = getHoloBlue, Android's holo blue.
package com.github.mikephil.charting.k;

import android.graphics.Color;

public class a_2 {
    public static int a() {
        return Color.rgb(0x33, 0xB5, 0xE5);
    }
}
