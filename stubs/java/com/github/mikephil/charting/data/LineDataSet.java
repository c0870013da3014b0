// Stand-in for MPAndroidChart's data.LineDataSet (MPAndroidChart 3.0.x is not served by any registry). Obfuscated setters as the code calls them:
// g(int) = setColor, b(int) = setCircleColor, j = setLineWidth, f(float) = setCircleRadius,
// f(boolean) = setDrawCircleHole, b(float) = setValueTextSize, g(boolean) = setDrawFilled; the
// highlight and legend-form setters (e, i, a, b(boolean), h, d, c) are kept for the calls, as the
// stand-in chart has no touch highlight and no legend.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.List;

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

    public void g(int color) {
        this.color = color;
    }

    public void b(int color) {
        circleColor = color;
    }

    public void j(float width) {
        lineWidth = width;
    }

    public void f(float radius) {
        circleRadius = radius;
    }

    public void f(boolean hole) {
        drawCircleHole = hole;
    }

    public void b(float size) {
        valueTextSize = size;
    }

    public void g(boolean filled) {
        drawFilled = filled;
    }

    public void e(boolean enabled) {
    }

    public void i(float width) {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void h(int color) {
    }

    public void d(float width) {
    }

    public void c(float size) {
    }
}
