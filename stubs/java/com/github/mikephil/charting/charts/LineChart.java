// Stand-in for MPAndroidChart's charts.LineChart (MPAndroidChart 3.0.x is not served by any registry): a plain View that keeps the data set and draws
// it as a line over its x range, with points, value labels and x-axis labels from the formatters.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDrawBorders(boolean enabled) {
    }

    /**
     * Ignored: the stub has no dragging or scaling, and the two setters above draw no grid
     * background or border.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void animateX(int millis) {
        animatePhase(millis);
    }

    /**
     * Runs the same phase as animateX, so both grow the line up from the bottom, whereas the
     * library's animateX reveals points from left to right.
     */
    public void animateY(int millis) {
        animatePhase(millis);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    @Override
    protected boolean hasData() {
        return data != null && !data.dataSet.entries.isEmpty();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            return;
        }
        LineDataSet set = data.dataSet;
        List<Entry> entries = set.entries;
        float density = getResources().getDisplayMetrics().density;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Entry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            minY = Math.min(minY, e.getY());
            maxY = Math.max(maxY, e.getY());
        }
        // Only the left axis minimum and the x minimum change the scaling; the y axes, their
        // labels and any grid lines are never drawn, unlike the library.
        if (axisLeft.axisMinimum != null) {
            minY = Math.min(minY, axisLeft.axisMinimum);
        }
        if (xAxis.axisMinimum != null) {
            minX = Math.min(minX, xAxis.axisMinimum);
        }
        float pad = 16 * density;
        float textSize = set.valueTextSize * getResources().getDisplayMetrics().scaledDensity;
        float left = pad, right = getWidth() - pad, top = pad + textSize, bottom = getHeight() - pad - textSize;
        float spanX = maxX > minX ? maxX - minX : 1f, spanY = maxY > minY ? maxY - minY : 1f;

        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (xAxis.enabled) {
            // Labels step by the granularity but never by less than 1, so granularity 0.5 still
            // gives one label per unit.
            for (float x = minX; x <= maxX; x += Math.max(xAxis.granularity, 1f)) {
                String label = xAxis.valueFormatter != null ? xAxis.valueFormatter.getFormattedValue(x, xAxis)
                        : String.valueOf(x);
                canvas.drawText(label, left + (x - minX) / spanX * (right - left), getHeight() - pad / 2, paint);
            }
        }

        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float px = left + (entries.get(i).getX() - minX) / spanX * (right - left);
            float py = bottom - (entries.get(i).getY() - minY) / spanY * (bottom - top) * phase;
            if (i == 0) {
                line.moveTo(px, py);
            } else {
                line.lineTo(px, py);
            }
        }
        if (set.drawFilled) {
            Path fill = new Path(line);
            fill.lineTo(left + (entries.get(entries.size() - 1).getX() - minX) / spanX * (right - left), bottom);
            fill.lineTo(left + (entries.get(0).getX() - minX) / spanX * (right - left), bottom);
            fill.close();
            paint.setColor(set.color);
            paint.setAlpha(85);
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.lineWidth * density);
        paint.setColor(set.color);
        canvas.drawPath(line, paint);

        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float px = left + (e.getX() - minX) / spanX * (right - left);
            float py = bottom - (e.getY() - minY) / spanY * (bottom - top) * phase;
            paint.setColor(set.circleColor);
            canvas.drawCircle(px, py, set.circleRadius * density, paint);
            if (set.drawCircleHole) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px, py, set.circleRadius * density / 2, paint);
            }
            paint.setColor(Color.DKGRAY);
            // The formatter gets data set index 0 and a null view port handler here, where the
            // library passes a real handler.
            String value = set.valueFormatter != null ? set.valueFormatter.getFormattedValue(e.getY(), e, 0, null)
                    : String.valueOf(e.getY());
            canvas.drawText(value, px, py - set.circleRadius * density - 2, paint);
        }
    }
}
