/*
 * Draws its text one character at a time, spreading the characters so the string spans titleWidth.
 * setTitleWidth takes that width from the first five characters of a reference TextView and also
 * applies it as the view's width; onDraw replaces TextView's own drawing.
 */
package com.zalvenor.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 通过TextView自定义实现两端对齐, 通过setTitleWidth()传入参考控件确定宽度值
 */
public class JustifyTextView extends TextView {

    private float titleWidth = 0;
    private int baselineY;

    public JustifyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = this.getPaint();
        paint.setColor(this.getCurrentTextColor());
        paint.drawableState = this.getDrawableState();

        // The cast needs plain String text; styled text would throw ClassCastException.
        String text = (String) this.getText();

        // XOR with itself zeroes the baseline, so each draw places the baseline at the text size
        // in pixels.
        baselineY ^= baselineY;
        baselineY += this.getTextSize();

        float desiredWidth = StaticLayout.getDesiredWidth(text, 0, text.length(), this.getPaint());

        drawJustifiedText(canvas, text, desiredWidth);

        //还原到初始的位置(即减去字体的上边距，这样才能与默认的文本最契合)
        int ascent = (int) paint.getFontMetrics().top;
        baselineY += ascent;
    }

    /**
     * @param canvas 画布
     * @param text   文本
     * @param width  已知字符串的长度
     */
    private void drawJustifiedText(Canvas canvas, String text, float width) {
        // The leftover width is split over the gaps between characters: titleWidth 100, text width
        // 70 and 4 characters give 30 / 3 = 10 px added after each character.
        float spacingWidth = (titleWidth - width) / (text.length() - 1);
        float nowWidth = 0.0f;
        for (int i = 0; i < text.length(); i++) {
            String word = String.valueOf(text.charAt(i));
            float wordWidth = StaticLayout.getDesiredWidth(word, this.getPaint());
            canvas.drawText(word, nowWidth, baselineY, this.getPaint());
            nowWidth += wordWidth + spacingWidth;
        }
    }

    // 根据参考控件前5个字符的宽度进行初始设定
    public void setTitleWidth(TextView refView) {
        String text = (String) refView.getText();
        // With fewer than five characters the whole string is measured, and empty text gives a
        // width of 0.
        float refWidth = StaticLayout.getDesiredWidth(text, 0, Math.min(5, text.length()), refView.getPaint());
        titleWidth = refWidth;
        this.setWidth((int) titleWidth);
        this.invalidate();
    }
}
