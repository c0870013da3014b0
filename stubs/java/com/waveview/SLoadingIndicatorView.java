// Stand-in for com.waveview.SLoadingIndicatorView (an animated "listening" indicator; no registry serves
// it): a plain View that draws five bars rising and falling while it is shown.
package com.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SLoadingIndicatorView(Context context) {
        this(context, null);
    }

    public SLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x56, 0xC1, 0xF7));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int bars = 5;
        float w = getWidth() / (bars * 2f);
        long t = System.currentTimeMillis();
        for (int i = 0; i < bars; i++) {
            float level = 0.3f + 0.7f * (float) Math.abs(Math.sin(t / 200.0 + i * 0.8));
            float h = getHeight() * level;
            float left = w * (2 * i + 0.5f);
            canvas.drawRect(left, (getHeight() - h) / 2, left + w, (getHeight() + h) / 2, paint);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(50);
        }
    }
}
