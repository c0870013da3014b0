// Stand-in for the scanner SDK's recogniser (com.pelrofen.exp.sdk), which no registry serves: it
// reads barcodes with ZXing.
package com.pelrofen.exp.sdk;

import android.app.Application;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Waybill recogniser of the scanning screens. The waybill barcode is read from the camera frame
 * (NV21) with ZXing, inside the scan box where it fits the frame, upright or turned a quarter (the
 * frame is landscape while the screen is portrait). Answers type 1 for a mobile number (11 digits
 * from 1), else type 0: the waybill number.
 */
public class ExpScannerCardUtil {
	private MultiFormatReader reader;
	private int recognizeType = 0;

	/** 0 when ready; the key is not needed for reading barcodes. */
	public int initRecognizer(Application application, String appKey) {
		reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
				BarcodeFormat.CODE_93, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
		return 0;
	}

	public int getRecognizeType() {
		return recognizeType;
	}

	/**
	 * The number read from the frame, or null. box is {top, left, bottom, right}; it is used when it
	 * lies inside the frame, else the whole frame is searched.
	 */
	public String commonRecognizeExpBox(byte[] data, int width, int height, int[] box) {
		if (reader == null || data == null) {
			return null;
		}
		int left = 0, top = 0, w = width, h = height;
		if (box != null && box.length == 4 && box[1] >= 0 && box[0] >= 0 && box[3] <= width && box[2] <= height
				&& box[3] > box[1] && box[2] > box[0]) {
			left = box[1];
			top = box[0];
			w = box[3] - box[1];
			h = box[2] - box[0];
		}
		String text = decode(new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false));
		if (text == null) {
			byte[] turned = new byte[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					turned[x * height + height - y - 1] = data[y * width + x];
				}
			}
			text = decode(new PlanarYUVLuminanceSource(turned, height, width, 0, 0, height, width, false));
		}
		recognizeType = text != null && text.matches("1\\d{10}") ? 1 : 0;
		return text;
	}

	private String decode(PlanarYUVLuminanceSource source) {
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (Exception e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	public void releaseRecognizer() {
		reader = null;
	}

	public void releaseExpRecognizer() {
		reader = null;
	}
}
