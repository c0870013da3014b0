/*
 * Draws count dots in a centred row: the dot at index current is opaque white and the rest are
 * half-transparent white. ViewFlow pushes both numbers through setState, which redraws. The
 * measured size comes from the dot radius, with each dot getting a cell four radii wide.
 */
package com.zalvenor.www.custom.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewFlow, one per picture, the current one filled white.
 */
public class CircleFlowIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context) {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 3.5 dp: at a density of 3 that is 10.5 px, so each dot is 21 px across inside a 42 px
        // cell.
        radius = 3.5f * getResources().getDisplayMetrics().density;
    }

    /**
     * Package-private, so only code in this package, such as ViewFlow, changes the dots. It
     * redraws but does not remeasure, so a new count keeps the old width until the next layout
     * pass.
     */
    void setState(int count, int current) {
        this.count = count;
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With radius 10.5 and 5 dots the width is 210 px plus padding. The height is (int) 21 + 1
        // = 22 px plus padding.
        int width = (int) (count * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + 1 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = radius * 4;
        // The first centre is half the leftover width plus half a cell, which keeps the row
        // centred. With width 300 and 5 cells of 42, that is 45 + 21 = 66.
        float left = (getWidth() - step * count) / 2 + step / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.argb(0x80, 0xFF, 0xFF, 0xFF));
            canvas.drawCircle(left + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
