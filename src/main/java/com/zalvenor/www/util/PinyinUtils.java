/*
 * Builds a lowercase initials string for sorting. ASCII letters are kept lowercased, other ASCII
 * is dropped, and each non-ASCII character is looked up by its GB2312 code in ascending blocks.
 * One shared instance serves all calls and holds no state.
 */
package com.zalvenor.www.util;

import java.io.UnsupportedEncodingException;

/**
 * Initials of a name for sorting contacts: letters stay as they are, each Chinese character (GB2312
 * level 1) becomes the first letter of its pinyin, anything else is dropped.
 */
public class PinyinUtils {

	/** Start of each initial's block in GB2312 (section * 100 + position), ending with the block end. */
	private static final int[] BLOCKS = { 1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635,
			3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] INITIALS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
			'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static PinyinUtils instance;

	public static PinyinUtils getInstance() {
		if (instance == null) {
			instance = new PinyinUtils();
		}
		return instance;
	}

	public String getPinyin(String text) {
		StringBuilder sb = new StringBuilder();
		if (text == null) {
			return "";
		}
		for (char c : text.toCharArray()) {
			if (c < 128) {
				if (Character.isLetter(c)) {
					sb.append(Character.toLowerCase(c));
				}
				continue;
			}
			// A result of 0 marks a character without an initial, and it is skipped.
			char initial = initial(c);
			if (initial != 0) {
				sb.append(initial);
			}
		}
		return sb.toString();
	}

	private static char initial(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			// Only two-byte GB2312 characters carry a code; anything else returns 0.
			if (b.length != 2) {
				return 0;
			}
			// Each byte minus 160 gives section and position: bytes 0xC1 0xA2 give 33 * 100 + 2 =
			// 3302.
			int code = ((b[0] & 0xff) - 160) * 100 + ((b[1] & 0xff) - 160);
			for (int i = 0; i < INITIALS.length; i++) {
				// BLOCKS has one more entry than INITIALS, so i + 1 stays in range. A code below
				// the first start, or at or above the last entry, gets no initial.
				if (code >= BLOCKS[i] && code < BLOCKS[i + 1]) {
					return INITIALS[i];
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
