/*
 * Both code types go through encode(). It asks ZXing for a UTF-8 matrix with a one-module margin
 * and paints each module black or white into an ARGB bitmap.
 */
package com.zalvenor.www.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/** QR codes and Code 128 bar codes as bitmaps (ZXing). */
public class BarcodeUtils {

	/**
	 * Square: size is used as both width and height.
	 */
	public static Bitmap createQrCode(String content, int size) throws WriterException, java.io.UnsupportedEncodingException {
		return encode(content, BarcodeFormat.QR_CODE, size, size);
	}

	public static Bitmap createBarcode(String content, int width, int height) throws WriterException {
		return encode(content, BarcodeFormat.CODE_128, width, height);
	}

	public static Bitmap createCode128(String content, int width, int height) throws WriterException {
		return createBarcode(content, width, height);
	}

	private static Bitmap encode(String content, BarcodeFormat format, int width, int height) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
		// The bitmap takes the matrix's own size, which can differ from the width and height asked
		// for.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Row-major index: pixel (x, y) sits at y*w + x.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}
}
