/*
 * The constructor moves the target into a new frame and hides the badge. The setters only store
 * position, margins and colour. show() applies the stored position and margins to the layout
 * params and makes the badge visible, so later changes to position or margins need another show().
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count shown over a corner of another view. The target is put into a FrameLayout in its
 * place, with the badge above it. Positions: 1 top left, 2 top right, 3 bottom left, 4 bottom right,
 * 5 centre.
 */
public class BadgeView extends TextView {

	private int position = 2;
	private int marginH;
	private int marginV;
	private final GradientDrawable background = new GradientDrawable();

	public BadgeView(Context context, View target) {
		super(context);
		// A radius of 100 px rounds both ends, giving a pill or circle at usual badge sizes.
		background.setCornerRadius(100);
		setBackground(background);
		setGravity(Gravity.CENTER);
		int pad = (int) (4 * context.getResources().getDisplayMetrics().density);
		setPadding(pad, 0, pad, 0);
		setVisibility(View.GONE);
		// A target without a ViewGroup parent is left in place, and the badge is attached nowhere.
		if (target != null && target.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams lp = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(context);
			frame.addView(target);
			frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The frame takes the target's index and layout params, so the surrounding layout
			// places it where the target was.
			parent.addView(frame, index, lp);
		}
	}

	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void setBadgeBackgroundColor(int color) {
		background.setColor(color);
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		marginH = horizontal;
		marginV = vertical;
	}

	public void show() {
		if (getLayoutParams() instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
			switch (position) {
			case 1:
				lp.gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 3:
				lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 4:
				lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case 5:
				lp.gravity = Gravity.CENTER;
				break;
			// Position 2 and any unknown value land at the top right.
			default:
				lp.gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			}
			lp.setMargins(marginH, marginV, marginH, marginV);
			setLayoutParams(lp);
		}
		setVisibility(View.VISIBLE);
	}
}
