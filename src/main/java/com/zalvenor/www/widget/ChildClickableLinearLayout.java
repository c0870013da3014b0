/*
 * A LinearLayout that can stop its children from receiving touches; setChildClickable turns this
 * on or off at runtime.
 */
package com.zalvenor.www.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChildClickableLinearLayout extends LinearLayout {

	public ChildClickableLinearLayout(Context context) {
		super(context);
	}

	public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public ChildClickableLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public ChildClickableLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	/**
	 * Defaults to true, so the layout behaves like a plain LinearLayout until this is changed.
	 */
	private boolean childClickable = true;
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true while children are disabled makes the layout take the gesture, so child
		// views get no touch events.
		return !childClickable;
	}
	
	public void setChildClickable ( boolean clickable ) {
		this.childClickable = clickable;
	}
	
}
