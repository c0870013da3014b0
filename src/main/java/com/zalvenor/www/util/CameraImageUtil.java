/*
 * In the camera flow, createImageFile() makes the file and getUriForFile() hands it to the camera.
 * compressImage() or Base64 of a decoded bitmap follows, and deleteTempImageFile() drops the file
 * when the shot is cancelled. The gallery flow resolves the picked uri to a real path, copying the
 * content when no path exists. tempImage is one static slot shared by both flows.
 */
package com.zalvenor.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zalvenor.www.app.KDGApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Photos: the file the camera writes, picking from the gallery, decoding, compressing and Base64. */
public class CameraImageUtil {

	/**
	 * Must match the FileProvider authority declared in the manifest, or getUriForFile throws.
	 */
	private static final String AUTHORITY = "com.zalvenor.www.fileprovider";
	private static final int MAX_SIDE = 1280;
	private static File tempImage;

	/** A new file for the camera to write a photo to; it is kept as the temporary photo. */
	public static File createImageFile() {
		// External app storage is preferred; the internal files folder is used when it is
		// unavailable.
		File dir = new File(KDGApplication.instance.getExternalFilesDir(null) != null
				? KDGApplication.instance.getExternalFilesDir(null) : KDGApplication.instance.getFilesDir(), "camera");
		dir.mkdirs();
		// Each call replaces tempImage, so only the newest file can be deleted through it.
		tempImage = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
		return tempImage;
	}

	/** Deletes the temporary photo (the camera was cancelled). */
	public static void deleteTempImageFile() {
		if (tempImage != null) {
			tempImage.delete();
			tempImage = null;
		}
	}

	public static void clearTempImage() {
		deleteTempImageFile();
	}

	/** A content uri that other apps (the camera) may write to. */
	public static Uri getUriForFile(Context context, File file) {
		// FileProvider throws IllegalArgumentException for a file outside its configured paths.
		return FileProvider.getUriForFile(context, AUTHORITY, file);
	}

	public static Uri getFileUri(Context context, File file) {
		return getUriForFile(context, file);
	}

	public static void pickImageFromGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void openGallery(Activity activity, int requestCode) {
		pickImageFromGallery(activity, requestCode);
	}

	/** The file path of the picture picked in the gallery; content without a path is copied to a file. */
	public static String getImagePathFromIntent(Activity activity, Intent data) {
		// Null when no uri came back.
		if (data == null || data.getData() == null) {
			return null;
		}
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// A DATA path is used only when that file exists; otherwise, or when there is no row, the
		// content is copied.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).exists()) {
						return path;
					}
				}
			} finally {
				cursor.close();
			}
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			// The copy goes to a new camera file and becomes tempImage, so a later
			// deleteTempImageFile() deletes this copy.
			File file = createImageFile();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getImagePath(Activity activity, Intent data) {
		return getImagePathFromIntent(activity, data);
	}

	/** Makes the photo visible in the gallery. */
	public static void scanMediaFile(Activity activity, String path) {
		// The media scanner broadcast with a file uri adds the photo to the gallery's index.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(new File(path)));
		activity.sendBroadcast(intent);
	}

	public static void addToGallery(Activity activity, String path) {
		scanMediaFile(activity, path);
	}

	/** The picture read at 1/sampleSize of its size. */
	public static Bitmap decodeBitmapWithinLimit(String path, int sampleSize) throws IOException {
		if (path == null || !new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Zero or negative sample sizes become 1, a full-size read.
		options.inSampleSize = Math.max(1, sampleSize);
		return BitmapFactory.decodeFile(path, options);
	}

	/** The picture read no larger than about width x height. */
	public static Bitmap decodeScaledBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles while halving once more still reaches the limit: a 4000x3000 photo
		// with a 1280 limit stops at 2 (4000/4 = 1000, 3000/4 = 750) and decodes at 2000x1500.
		while (width > 0 && height > 0 && (options.outWidth / (sample * 2) >= width || options.outHeight / (sample * 2) >= height)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap decodeBitmap(String path, int width, int height) {
		return decodeScaledBitmap(path, width, height);
	}

	/** The photo made no larger than 1280 px and saved as JPEG in dir; returns the new path (the old one if that fails). */
	public static String compressImage(String path, String dir) {
		if (path == null) {
			return null;
		}
		// No further scaling follows, so the saved photo can be up to almost twice MAX_SIDE on a
		// side.
		Bitmap bitmap = decodeScaledBitmap(path, MAX_SIDE, MAX_SIDE);
		if (bitmap == null) {
			// An unreadable photo returns the original path unchanged.
			return path;
		}
		// A null dir falls back to the internal files folder.
		File folder = new File(dir != null ? dir : KDGApplication.instance.getFilesDir().getPath());
		folder.mkdirs();
		// The name is C_ plus the source name, so compressing the same file twice overwrites the
		// earlier result.
		File out = new File(folder, "C_" + new File(path).getName());
		try {
			OutputStream os = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
			os.close();
			return out.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return path;
		}
	}

	public static String compressImageFile(String path, String dir) {
		return compressImage(path, dir);
	}

	/** JPEG of the bitmap in Base64 (no line breaks). */
	public static String encodeBitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG quality 80, the same as compressImage.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static String encodeBitmap(Bitmap bitmap) {
		return encodeBitmapToBase64(bitmap);
	}

	/** What the view shows, drawn into a bitmap. */
	public static Bitmap createBitmapFromView(View view) {
		// A view not laid out yet gives a blank 1x1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
