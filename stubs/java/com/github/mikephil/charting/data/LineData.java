// Stand-in for MPAndroidChart's data.LineData (MPAndroidChart 3.0.x is not served by any registry).
package com.github.mikephil.charting.data;

public class LineData {
    public final LineDataSet dataSet;

    public LineData(LineDataSet dataSet) {
        this.dataSet = dataSet;
    }
}
