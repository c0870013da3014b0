/*
 * Helpers for text fields: the user-name encoding is StringUtils.encode, and formatPhone rewrites
 * a field into StringUtils.formatMobile's spaced form.
 */
package com.zalvenor.www.util;

import android.widget.EditText;

/** User-name encoding (as StringUtils) and the spaced form of a phone number being typed. */
public class TextFormatUtils {

	public static String encodeUsername(String s) {
		return StringUtils.encode(s);
	}

	/** Rewrites the field as "138 1234 5678" when its text isn't in that form yet. */
	public static void formatPhone(EditText edit, String text) {
		String formatted = StringUtils.formatMobile(text);
		// formatMobile returns its own output unchanged, so a rewrite triggered from a text
		// watcher stops after one pass.
		if (!formatted.equals(text)) {
			edit.setText(formatted);
			edit.setSelection(formatted.length());
		}
	}
}
