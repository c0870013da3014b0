// Stand-in for MPAndroidChart's data.LineDataSet (MPAndroidChart 3.0.x is not served by any registry). The
// highlight and legend-form setters are kept for the calls, as the stand-in chart has no touch highlight
// and no legend.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

/**
 * Defaults differ from MPAndroidChart's: here a gray line of width 1, circles of radius 3 and
 * value text 10, where the library starts light blue, 2.5 wide, radius 8 and 17.
 */
public class LineDataSet {
    public enum Mode {LINEAR, CUBIC_BEZIER}

    public final List<Entry> entries;
    public final String label;
    public Mode mode = Mode.LINEAR;
    public IValueFormatter valueFormatter;
    public int color = Color.GRAY;
    public int circleColor = color;
    public float lineWidth = 1f;
    public float circleRadius = 3f;
    public boolean drawCircleHole = true;
    public float valueTextSize = 10f;
    public boolean drawFilled;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean hole) {
        drawCircleHole = hole;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setHighlightLineWidth(float width) {
    }

    public void setDrawHorizontalHighlightIndicator(boolean enabled) {
    }

    public void setDrawVerticalHighlightIndicator(boolean enabled) {
    }

    public void setHighLightColor(int color) {
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormSize(float size) {
    }
}
