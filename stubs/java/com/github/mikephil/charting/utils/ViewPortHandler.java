// Stand-in for MPAndroidChart's utils.ViewPortHandler (MPAndroidChart 3.0.x is not served by any registry): only passed to value formatters.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
