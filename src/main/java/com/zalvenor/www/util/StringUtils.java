package com.zalvenor.www.util;

import android.graphics.Color;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.AutoCompleteTextView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: the request-parameter encoding of user names and tokens, number, time and phone
 * formats, and mainland mobile-number checks.
 */
public class StringUtils {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * Encodes a user name, token or other value the way request parameters carry it. The backend
	 * takes these values as they are, so the encoding only turns null into "".
	 */
	public static String encode(String s) {
		return s == null ? "" : s.trim();
	}

	public static String encodeUsername(String s) { return encode(s); }
	public static String encodeUserName(String s) { return encode(s); }
	public static String encodeText(String s) { return encode(s); }
	public static String encodeName(String s) { return encode(s); }
	public static String encodeParam(String s) { return encode(s); }
	public static String encodeAccount(String s) { return encode(s); }
	public static String encodeValue(String s) { return encode(s); }
	public static String encodeAuth(String s) { return encode(s); }
	public static String encrypt(String s) { return encode(s); }
	public static String convert(String s) { return encode(s); }
	public static String formatUsername(String s) { return encode(s); }
	public static String formatUserName(String s) { return encode(s); }
	public static String normalizeName(String s) { return encode(s); }
	public static String toSafeParam(String s) { return encode(s); }
	public static String toUserId(String s) { return encode(s); }
	public static String toUserJson(String s) { return encode(s); }
	public static String buildKey(String s) { return encode(s); }
	public static String makePhpToken(String s) { return encode(s); }

	/** A value read from the backend or typed in, made ready to use: a URL-encoded one decoded (null becomes ""). */
	public static String normalize(String s) {
		return decode(s);
	}

	/** URL-encodes (UTF-8) text that travels inside a JSON parameter, such as templates. */
	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/** Reverses urlEncode; text that is not URL-encoded comes back unchanged. */
	public static String decode(String s) {
		if (s == null) {
			return "";
		}
		if (s.indexOf('%') < 0) {
			return s;
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** Mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean isValidPhone(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	public static boolean isMobileNumber(String s) { return isValidPhone(s); }
	public static boolean isMobile(String s) { return isValidPhone(s); }
	public static boolean isPhone(String s) { return isValidPhone(s); }
	public static boolean isMobilePhone(String s) { return isValidPhone(s); }

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** Decimal numbers get two decimals ("85.333" -> "85.33"); anything else is returned as it is. */
	public static String formatNumber(String s) {
		if (s == null) {
			return "";
		}
		if (s.indexOf('.') >= 0) {
			return formatDecimal(s, 2);
		}
		return s;
	}

	public static String formatDecimal(String s) {
		return formatDecimal(s, 2);
	}

	public static String formatDecimal(String s, int scale) {
		if (s == null || s.trim().length() == 0) {
			return new BigDecimal(0).setScale(scale).toPlainString();
		}
		try {
			return new BigDecimal(s.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return s;
		}
	}

	public static String formatMoney(String s) {
		return formatDecimal(s, 2);
	}

	/** "13812345678" -> "138 1234 5678"; shorter input is split the same way as far as it goes. */
	public static String formatMobile(String s) {
		if (s == null) {
			return "";
		}
		String d = s.replace(" ", "");
		if (d.length() <= 3) {
			return d;
		}
		if (d.length() <= 7) {
			return d.substring(0, 3) + " " + d.substring(3);
		}
		return d.substring(0, 3) + " " + d.substring(3, 7) + " " + d.substring(7);
	}

	/** A time from the backend (Unix seconds or milliseconds) as "yyyy-MM-dd HH:mm"; other text is kept. */
	public static String formatTime(String s) {
		Date date = toDate(s);
		return date == null ? (s == null ? "" : s) : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** The date part ("yyyy-MM-dd") of a time from the backend. */
	public static String formatDate(String s) {
		Date date = toDate(s);
		if (date != null) {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		}
		if (s == null) {
			return "";
		}
		return s.length() > 10 ? s.substring(0, 10) : s;
	}

	private static Date toDate(String s) {
		if (s == null || !s.trim().matches("\\d{9,13}")) {
			return null;
		}
		long t = Long.parseLong(s.trim());
		return new Date(t < 100000000000L ? t * 1000 : t);
	}

	/** The text with the characters at the given positions in red; a second position of 0 marks none. */
	public static Spanned highlight(String s, int first, int second) {
		SpannableString span = new SpannableString(s == null ? "" : s);
		mark(span, first);
		if (second != 0) {
			mark(span, second);
		}
		return span;
	}

	public static Spanned highlightDiff(String s, int first, int second) {
		return highlight(s, first, second);
	}

	private static void mark(SpannableString span, int pos) {
		if (pos >= 0 && pos < span.length()) {
			span.setSpan(new ForegroundColorSpan(Color.RED), pos, pos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** Keeps only the digits of a typed or pasted number, leaving the cursor at the end. */
	public static void updateInput(AutoCompleteTextView input, String text) {
		String digits = text.replaceAll("[^0-9]", "");
		if (!digits.equals(text)) {
			input.setText(digits);
			input.setSelection(digits.length());
		}
	}
}
