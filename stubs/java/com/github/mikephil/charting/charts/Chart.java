// Stand-in for MPAndroidChart's charts.Chart (MPAndroidChart 3.0.x is not served by any registry): the View base of LineChart and PieChart, keeping
// the description, the legend, the no-data text and a 0..1 animation phase used when drawing.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart extends View {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float phase = 1f;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText = "";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Empty here, so touch gestures never act on the chart, while the library turns its gesture
     * handling on or off with this.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    /**
     * Ignored, since the stub has no fling.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    protected void animatePhase(int millis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(millis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                phase = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    protected abstract boolean hasData();

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasData()) {
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
