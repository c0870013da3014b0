package com.zalvenor.www.custom;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same field as com.zalvenor.www.widget.ClearEditText, under the name that some layouts and
 * screens import.
 */
public class ClearEditText extends com.zalvenor.www.widget.ClearEditText {
    public ClearEditText(Context context) {
        super(context);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
