// Stand-in for MPAndroidChart's data.PieData (MPAndroidChart 3.0.x is not served by any registry): a = setValueFormatter, b = setValueTextSize,
// c = setValueTextColor.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

public class PieData {
    public final PieDataSet dataSet;
    public IValueFormatter valueFormatter;
    public float valueTextSize = 10f;
    public int valueTextColor = Color.BLACK;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    public void a(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void b(float size) {
        valueTextSize = size;
    }

    public void c(int color) {
        valueTextColor = color;
    }
}
