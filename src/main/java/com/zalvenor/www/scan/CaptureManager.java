/*
 * Opening the camera waits on two flags, resumed and hasSurface, so whichever of resume() and
 * surfaceCreated() comes second opens it. Once it is open, each cycle asks for one preview frame,
 * which reaches decodeHandler on the decode thread. The outcome is posted to the main thread,
 * which either reports the code or asks for the next frame. closeCamera() tears down the camera,
 * the decode thread and the scan-line animation together.
 */
package com.zalvenor.www.scan;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.zalvenor.www.util.ResultCallback;

/**
 * Runs the camera preview in a SurfaceView and decodes its frames with zxing on a background
 * thread, one frame at a time, until a code is read; the result goes to the callback on the main
 * thread. resume() starts (once the surface exists), pause() stops and frees the camera. A camera
 * that can't be opened is reported through onError with a message that starts with "相机".
 * The whole frame is decoded, turned upright as the preview shows it.
 */
public class CaptureManager implements SurfaceHolder.Callback {
    private static final int DECODE = 1;
    private final SurfaceView previewView;
    private final ImageView scanLine;
    private final ResultCallback callback;
    private final CameraConfigurationManager configManager;
    private final PreviewFrameCallback previewCallback;
    /**
     * Used only on the decode thread, one frame at a time, and reset after every attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private Camera camera;
    private boolean hasSurface;
    private boolean resumed;
    /**
     * Flash state as this class set it; it flips only when the camera offers torch mode.
     */
    private boolean torch;

    public CaptureManager(Activity activity, SurfaceView previewView, View container, View cropView,
                          ImageView scanLine, int scanFlags, ResultCallback callback) {
        this.previewView = previewView;
        this.scanLine = scanLine;
        this.callback = callback;
        configManager = new CameraConfigurationManager(activity);
        previewCallback = new PreviewFrameCallback(configManager);
        previewView.getHolder().addCallback(this);
    }

    public void resume() {
        resumed = true;
        if (hasSurface && camera == null) {
            openCamera(previewView.getHolder());
        }
    }

    public void pause() {
        resumed = false;
        closeCamera();
    }

    public void toggleFlash() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFlashModes() == null
                || !parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            return;
        }
        torch = !torch;
        parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * Configuration and the preview start all happen inside the try, so any failure releases a
     * half-opened camera and returns before a decode thread exists.
     */
    private void openCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no camera");
            }
            configManager.initFromCameraParameters(camera);
            // The 90-degree turn shown here is the same turn decode() applies to each frame.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            closeCamera();
            callback.onError(new Exception("相机打开失败", e));
            return;
        }
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // msg.obj carries the frame bytes, and arg1 and arg2 its width and height.
                final Result result = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null camera means closeCamera() ran while the frame was being decoded,
                        // so the outcome is dropped and no new frame is asked for.
                        if (camera == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onSuccess(result, new Bundle());
                        } else {
                            // No code in this frame, so ask for one more, keeping at most one
                            // frame in flight.
                            requestFrame();
                        }
                    }
                });
            }
        };
        requestFrame();
        // The scan line slides from its place down by 90% of its parent's height every 2 seconds,
        // without end.
        TranslateAnimation sweep = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.9f);
        sweep.setDuration(2000);
        sweep.setRepeatCount(Animation.INFINITE);
        scanLine.startAnimation(sweep);
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            // quit() drops queued frames; a decode already running may still post, and the camera
            // null check on the main thread absorbs that.
            decodeThread.quit();
            decodeThread = null;
        }
        scanLine.clearAnimation();
    }

    private void requestFrame() {
        // The one-shot callback hands over a single frame, so this runs again for every frame
        // wanted; camera and decodeHandler must both be set.
        previewCallback.setPreviewHandler(decodeHandler, DECODE);
        camera.setOneShotPreviewCallback(previewCallback);
    }

    private Result decode(byte[] data, int width, int height) {
        // The preview is shown turned by 90 degrees, so the frame's brightness plane is turned the
        // same way before decoding.
        byte[] upright = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Only the first width*height bytes are read. Pixel (x, y) of the width x height
                // frame lands at row x, column height-1-y; with width 4 and height 3, pixel (0,0)
                // goes to index 2, the top right of a 3-wide image.
                upright[x * height + height - y - 1] = data[x + y * width];
            }
        }
        // Width and height swap, since the turned image is height wide and width tall.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(upright, height, width, 0, 0, height, width, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (resumed && camera == null) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera stays open until pause() closes it.
        hasSurface = false;
    }
}
