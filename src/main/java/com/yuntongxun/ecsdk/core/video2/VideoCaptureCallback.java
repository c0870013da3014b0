/*
 * Callback for a raw camera frame with its width, height and rotation.
 */
package com.yuntongxun.ecsdk.core.video2;

/**
 * Receives frames captured by the local camera.
 */
public interface VideoCaptureCallback {
    void onCaptureFrame(byte[] frame, int width, int height, int rotation);
}
