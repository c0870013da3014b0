/*
 * Shows or hides a clear icon in the right compound-drawable slot as focus and text change, and
 * empties the field when a touch is released over the icon. The view registers itself as its own
 * focus listener and text watcher, and both paths call setClearIconVisible. onFocusChange records
 * focus in a field that onTextChanged reads.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * EditText with a clear icon on the right. The icon shows while the field has focus and text, and
 * a touch on it empties the field.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
    private Drawable clearDrawable;
    /**
     * Last focus state from onFocusChange; text changes only move the icon while this is true.
     */
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A right drawable given in the layout is used as the icon; otherwise a system icon is
        // taken.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null) {
            clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // setCompoundDrawables uses the drawable's existing bounds, so they must be set here or
        // the icon would have no size.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Hidden until the field has both focus and text.
        setClearIconVisible(false);
        // Calling setOnFocusChangeListener again from outside replaces this listener. The icon
        // then only follows focus if the new listener forwards to onFocusChange.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check only runs while the icon is shown, since the right slot is null when it is
        // hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The icon sits in the zone between the total right padding, which includes the icon
            // and its drawable padding, and the plain right padding.
            boolean onIcon = event.getX() > (getWidth() - getTotalPaddingRight())
                    && event.getX() < (getWidth() - getPaddingRight());
            if (onIcon) {
                // Clearing the text fires onTextChanged with empty text, which hides the icon. The
                // event still goes to super afterwards, so normal touch handling continues.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    /** Public so that an outer focus listener can pass its events on. */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        setClearIconVisible(hasFocus && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        if (focused) {
            // Without focus, text set in code leaves the icon as it is.
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
