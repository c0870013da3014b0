package com.zalvenor.www.util;

import android.widget.EditText;

/** User-name encoding (as StringUtils2) and the spaced form of a phone number being typed. */
public class TextFormatUtils {

	public static String encodeUsername(String s) {
		return StringUtils2.encode(s);
	}

	/** Rewrites the field as "138 1234 5678" when its text isn't in that form yet. */
	public static void formatPhone(EditText edit, String text) {
		String formatted = StringUtils2.formatMobile(text);
		if (!formatted.equals(text)) {
			edit.setText(formatted);
			edit.setSelection(formatted.length());
		}
	}
}
