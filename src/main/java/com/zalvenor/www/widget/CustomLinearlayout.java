/*
 * Restyles a tab in one call by walking its direct children: the first ImageView gets the icon and
 * every TextView gets the colour.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tab: a LinearLayout holding an ImageView and a TextView (declared in the layout), whose icon
 * and text colour change together.
 */
public class CustomLinearlayout extends LinearLayout {

    public CustomLinearlayout(Context context) {
        super(context);
    }

    public CustomLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the icon of the first ImageView child and the text colour of the TextView children. */
    public void setImgAndText(int imageRes, int textColor) {
        // Makes sure a second ImageView child keeps its own image.
        boolean imageSet = false;
        // Buttons and EditTexts are TextView subclasses, so direct children of those types are
        // recoloured too.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Only direct children are visited; views nested inside another group are not changed.
            if (child instanceof ImageView && !imageSet) {
                ((ImageView) child).setImageResource(imageRes);
                imageSet = true;
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            }
        }
    }
}
