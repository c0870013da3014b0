// Stand-in for MPAndroidChart's charts.PieChart (MPAndroidChart 3.0.x is not served by any registry): a plain View that keeps the data set and draws
// its slices (colours taken in turn), the hole and the centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart {
    private PieData data;
    private CharSequence centerText = "";
    private boolean drawHole = true;
    private boolean drawCenterText = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 0;
    private float holeRadius = 0f;
    private float transparentCircleRadius = 0f;
    private float rotationAngle = 0f;
    private final float[] offsets = new float[4];

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean usePercentValues;

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsets[0] = left;
        offsets[1] = top;
        offsets[2] = right;
        offsets[3] = bottom;
    }

    public void setCenterText(CharSequence text) {
        centerText = text;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /**
     * Ignored, as is the next setter: the stub has no touch rotation or tap highlighting.
     */
    public void setRotationEnabled(boolean enabled) {
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /**
     * The easing argument is ignored; the animator runs with ValueAnimator's default interpolator.
     */
    public void animateY(int millis, Easing.EasingOption easing) {
        animatePhase(millis);
    }

    /** Entry labels: the code's entries have empty labels, so none are drawn. */
    public void setEntryLabelColor(int color) {
    }

    public void setEntryLabelTextSize(float size) {
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    /** highlightValues: the stand-in highlights nothing, and the code only clears highlights. */
    public void highlightValues(Highlight[] highlights) {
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
        float density = getResources().getDisplayMetrics().density;
        float l = offsets[0] * density, t = offsets[1] * density;
        float w = getWidth() - l - offsets[2] * density, h = getHeight() - t - offsets[3] * density;
        float radius = Math.min(w, h) / 2, cx = l + w / 2, cy = t + h / 2;
        RectF box = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        List<PieEntry> entries = data.dataSet.entries;
        List<Integer> colors = data.dataSet.colors;
        float total = 0;
        for (PieEntry e : entries) {
            total += e.getY();
        }
        paint.setStyle(Paint.Style.FILL);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            float sweep = entries.get(i).getY() / total * 360f * phase;
            paint.setColor(colors.isEmpty() ? Color.GRAY : colors.get(i % colors.size()));
            // Slice space is taken off each sweep in degrees here, while the library treats it as
            // a gap in dp.
            canvas.drawArc(box, angle, Math.max(0, sweep - data.dataSet.sliceSpace), true, paint);
            angle += sweep;
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(data.valueTextSize * getResources().getDisplayMetrics().scaledDensity);
        angle = rotationAngle;
        for (int i = 0; i < entries.size() && total > 0; i++) {
            PieEntry e = entries.get(i);
            float sweep = e.getY() / total * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2);
            float value = usePercentValues ? e.getY() / total * 100f : e.getY();
            paint.setColor(data.valueTextColor);
            canvas.drawText(data.valueFormatter != null ? data.valueFormatter.getFormattedValue(value, e, 0, null)
                    : String.valueOf(value), cx + (float) Math.cos(mid) * radius * 0.8f,
                    cy + (float) Math.sin(mid) * radius * 0.8f, paint);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        if (drawCenterText && centerText != null) {
            // The centre text is always black at 12 sp here, whatever centre text colour and size
            // the library would use.
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(centerText.toString(), cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
