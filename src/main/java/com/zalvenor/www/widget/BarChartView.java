/*
 * Draws the bars in onDraw from the array given to setItems, which redraws after each call. Each
 * item gets an equal-width slot. The tallest bar reaches the top text band and the others scale to
 * it. A band one and a half text heights tall is kept at the top and at the bottom for the counts
 * and labels.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical bar chart: one bar per item, its height scaled to the largest count, with the count
 * above the bar and the label below it.
 */
public class BarChartView extends View {
    private BarChartItemBean[] items = new BarChartItemBean[0];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartView(Context context) {
        this(context, null);
    }

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.rgb(0x3F, 0x9A, 0xF0));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setItems(BarChartItemBean[] items) {
        // Null becomes an empty array, so onDraw never needs a null check.
        this.items = items == null ? new BarChartItemBean[0] : items;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.length == 0) {
            return;
        }
        // Starting at 1 keeps the division below from dividing by zero when every count is 0; all
        // bars then have height 0.
        int max = 1;
        for (BarChartItemBean item : items) {
            max = Math.max(max, item.itemValue);
        }
        // Height of each text band: 1.5 times the text size.
        float text = textPaint.getTextSize() * 1.5f;
        // Example: a view 300 pixels wide with 3 items gives 100-pixel slots centred at 50, 150
        // and 250.
        float slot = (float) getWidth() / items.length;
        float bottom = getHeight() - text;
        float top = text;
        for (int i = 0; i < items.length; i++) {
            float cx = slot * i + slot / 2;
            // Example: with a 200-pixel span between the bands, a count of 5 against a largest
            // count of 10 gives a 100-pixel bar.
            float h = (bottom - top) * items[i].itemValue / max;
            // The bar is half a slot wide and centred in its slot.
            canvas.drawRect(cx - slot / 4, bottom - h, cx + slot / 4, bottom, barPaint);
            // The count's baseline sits a quarter band above the top of the bar.
            canvas.drawText(String.valueOf(items[i].itemValue), cx, bottom - h - text / 4, textPaint);
            // The label's baseline sits a quarter band above the bottom of the view.
            canvas.drawText(items[i].itemType, cx, getHeight() - text / 4, textPaint);
        }
    }

    /** One bar: its label and its count. */
    public static class BarChartItemBean {
        public String itemType;
        public int itemValue;

        public BarChartItemBean(String itemType, int itemValue) {
            this.itemType = itemType;
            this.itemValue = itemValue;
        }
    }
}
