/*
 * Forwards to KeyboardWatcher; its listener type extends KeyboardWatcher's, so one object works
 * with either class.
 */
package com.zalvenor.www.util;

import android.app.Activity;

/** KeyboardWatcher under the name some screens use. */
public class KeyboardHeightWatcher {

	public interface KeyboardListener extends KeyboardWatcher.KeyboardListener {
	}

	public static void watch(Activity activity, KeyboardListener listener) {
		KeyboardWatcher.watch(activity, listener);
	}
}
