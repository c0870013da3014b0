/*
 * Holds the 26 letter areas a parcel can be shelved under, reachable under two names. It also
 * wraps QR encoding so callers get a bitmap or null instead of a checked exception.
 */
package com.zalvenor.www.util;

import android.graphics.Bitmap;

import com.google.zxing.WriterException;

/** The shelf areas (grids) a parcel can be put in, and a QR code helper. */
public class CommonUtils {

	/**
	 * expressCompanies points to this same array, so a change to one element shows through both
	 * names.
	 */
	public static final String[] GRIDS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/** The same areas, under the name the add and resend screens use. */
	public static final String[] expressCompanies = GRIDS;

	/** The QR code as a bitmap, or null when it can't be encoded (the caller handles no exception). */
	public static Bitmap createQrCode(String content, int size) {
		try {
			return BarcodeUtils.createQrCode(content, size);
		} catch (WriterException | java.io.UnsupportedEncodingException e) {
			// Both encoding failures end here, so callers must check for null before showing the
			// bitmap.
			return null;
		}
	}
}
