// Stand-in for MPAndroidChart's formatter.IAxisValueFormatter (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
