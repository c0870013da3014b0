// Stand-in for MPAndroidChart's components.AxisBase (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase extends ComponentBase {
    public Float axisMinimum;
    public float granularity = 1f;
    /**
     * Stored but never read by the stub's LineChart, which draws no grid lines.
     */
    public boolean drawGridLines = true;
    public IAxisValueFormatter valueFormatter;

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
