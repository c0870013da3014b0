/*
 * Keeps an optional Context from its constructor; the no-argument form leaves it null.
 */
package com.zalvenor.www.util;

import android.content.Context;

public class PublicAction {
	private Context context = null;

	public PublicAction() {
		super();
	}

	public PublicAction(Context context) {
		super();
		this.context = context;
	}
}
