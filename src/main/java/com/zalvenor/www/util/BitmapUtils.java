/*
 * Image transforms that each return a new bitmap, plus static lists through which one screen
 * leaves picked photos for another to read.
 */
package com.zalvenor.www.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Bitmap helpers, and the photos picked for a report (shared by the photo screens). */
public class BitmapUtils {

	/** Picked photos, their paths and their count, handed between the picking and viewing screens. */
	public static List<Bitmap> bitmapCache = new ArrayList<Bitmap>();
	public static List<String> pathCache = new ArrayList<String>();
	public static int sampleSize = 0;

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, float height) {
		// Height is rounded and kept at least 1, so a height of 0.4 gives 1 pixel, since a bitmap
		// of zero height can't be created.
		return Bitmap.createScaledBitmap(bitmap, width, Math.max(1, Math.round(height)), true);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** What the view shows, drawn into a bitmap. */
	public static Bitmap viewToBitmap(View view) {
		// A view not laid out yet has size 0 and yields a blank 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The picture, JPEG-compressed until it is no more than maxKb kilobytes. */
	public static Bitmap loadCompressedBitmap(String path, int maxKb) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			throw new IOException("can't read " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 from 100 and stops at 10 even if the result is still too large.
		// size/1024 counts whole kilobytes, so 200.9 KB passes a 200 KB limit.
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] data = out.toByteArray();
		// The result is decoded back from the JPEG bytes, so it carries the compression loss.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** Every other pixel made transparent, in a checker pattern; mode 0 or 1 picks which half stays. */
	public static Bitmap applyCheckerMask(Bitmap src, int mode) {
		Bitmap dst = src.copy(Bitmap.Config.ARGB_8888, true);
		for (int y = 0; y < dst.getHeight(); y++) {
			for (int x = 0; x < dst.getWidth(); x++) {
				// Pixels where (x+y)%2 equals mode stay; with mode 0, (0,0) and (1,1) stay and
				// (1,0) is cleared.
				if ((x + y) % 2 != mode) {
					dst.setPixel(x, y, Color.TRANSPARENT);
				}
			}
		}
		return dst;
	}

	/** A camera preview frame (NV21) as a bitmap. */
	public static Bitmap yuvToBitmap(byte[] data, int width, int height) {
		YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A JPEG round trip at quality 90 turns the NV21 frame into bytes BitmapFactory can
		// decode.
		image.compressToJpeg(new Rect(0, 0, width, height), 90, out);
		byte[] jpeg = out.toByteArray();
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	public static Bitmap frameToBitmap(byte[] data, int width, int height) {
		return yuvToBitmap(data, width, height);
	}
}
