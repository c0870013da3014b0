// Stand-in for MPAndroidChart's components.YAxis (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
