// Stand-in for Baidu OCR's sdk.OCR (Baidu OCR is not served by any registry). There is no recognition
// service: the image file is read on this device with ZXing, and what a barcode or QR code in it
// holds is the recognised text (general: one word per line; ID card: the number). An image with no
// readable code, or no readable image, gives an OCRError. Listeners are called on the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.WordSimple;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class OCR {
    private static OCR instance;

    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored and no access token is needed before recognising, whereas Baidu's SDK
     * must first be initialised with a token or licence.
     */
    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** No licence file is bundled. */
    public String getLicense() {
        return null;
    }

    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<WordSimple> words = new ArrayList<>();
                    for (String line : read(params.getImageFile()).split("\\r?\\n")) {
                        words.add(new WordSimple(line));
                    }
                    answer(listener, new GeneralResult(words), null);
                } catch (OCRError e) {
                    answer(listener, null, e);
                }
            }
        }).start();
    }

    public void recognizeIDCard(final IDCardParams params, final OnResultListener<IDCardResult> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String number = read(params.getImageFile()).trim();
                    answer(listener, new IDCardResult("", number, "", "", "", ""), null);
                } catch (OCRError e) {
                    answer(listener, null, e);
                }
            }
        }).start();
    }

    private <T> void answer(final OnResultListener<T> listener, final T result, final OCRError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onResult(result);
                }
            }
        });
    }

    private static String read(File file) throws OCRError {
        if (file == null || !file.isFile()) {
            throw new OCRError("image file not found: " + file);
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new OCRError("image not readable: " + file);
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))), hints).getText();
        } catch (Exception e) {
            throw new OCRError("no text found in image");
        }
    }
}
