// Stand-in for MPAndroidChart's data.PieData (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

/**
 * Value text starts at size 10 here; MPAndroidChart's default is 17.
 */
public class PieData {
    public final PieDataSet dataSet;
    public IValueFormatter valueFormatter;
    public float valueTextSize = 10f;
    public int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }
}
