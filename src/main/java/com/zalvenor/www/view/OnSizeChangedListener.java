/*
 * Callback that passes new width and height values to a listener.
 */
package com.zalvenor.www.view;

public interface OnSizeChangedListener {
	public void onSizeChanged(int w, int h);
}
