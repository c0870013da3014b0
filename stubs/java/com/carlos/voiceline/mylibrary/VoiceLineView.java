// Stand-in for com.carlos.voiceline.mylibrary.VoiceLineView (a voice wave line; no registry serves it):
// a plain View that draws a moving sine line while it is shown.
package com.carlos.voiceline.mylibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class VoiceLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x56, 0xC1, 0xF7));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f;
        double phase = System.currentTimeMillis() / 150.0;
        path.reset();
        path.moveTo(0, mid);
        for (int x = 0; x <= getWidth(); x += 4) {
            // The wave height is fixed at 0.6 of half the view height, and no volume input changes
            // it, unlike the library's line.
            path.lineTo(x, mid + (float) (mid * 0.6 * Math.sin(x / 20.0 + phase)));
        }
        canvas.drawPath(path, paint);
        if (getVisibility() == VISIBLE) {
            postInvalidateDelayed(50);
        }
    }
}
