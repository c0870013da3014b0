/*
 * Chooses the preview size for an opened camera and writes it back into the camera's parameters,
 * adding continuous-picture focus when the camera offers it. The caller runs
 * initFromCameraParameters before starting the preview. After that, getCameraResolution reports
 * the chosen width and height; it is null before the first call.
 */
package com.zalvenor.www.scan;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Picks the camera's preview size (the supported size nearest the screen, in landscape terms)
 * and keeps it as the resolution of the preview frames.
 */
public class CameraConfigurationManager {
    private final Context context;
    private Point cameraResolution;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Supported preview sizes are landscape, with width as the long side, so the screen is
        // measured by its long and short side whatever its orientation.
        int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
        int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
        Camera.Size best = parameters.getPreviewSize();
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Sum of both side gaps: for a 2340x1080 screen, 1920x1080 scores 420 and 1280x720
            // scores 1420, so 1920x1080 wins.
            int diff = Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        cameraResolution = new Point(best.width, best.height);
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }
}
