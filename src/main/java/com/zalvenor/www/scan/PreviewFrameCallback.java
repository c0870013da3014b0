/*
 * Hands camera preview frames to a Handler one at a time: setPreviewHandler stores the target
 * handler and message code, and the next frame with a known resolution is posted with width as
 * arg1, height as arg2 and the byte array as obj.
 */
package com.zalvenor.www.scan;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class PreviewFrameCallback implements Camera.PreviewCallback {

    static final String TAG = "j";
    final CameraConfigurationManager configManager;
    Handler handler;
    int messageWhat;

    public PreviewFrameCallback(CameraConfigurationManager configManager) {
        this.configManager = configManager;
    }

    public void setPreviewHandler(Handler previewHandler, int previewMessage) {
        this.handler = previewHandler;
        this.messageWhat = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        Handler thePreviewHandler = this.handler;
        if (cameraResolution != null && thePreviewHandler != null) {
            Message message = thePreviewHandler.obtainMessage(messageWhat, cameraResolution.x,
                    cameraResolution.y, data);
            message.sendToTarget();
            // Clearing the handler means later frames are only logged until setPreviewHandler is
            // called again.
            this.handler = null;
        } else {
            Log.d(TAG, "Got preview callback, but no handler or resolution available");
        }
    }
}
