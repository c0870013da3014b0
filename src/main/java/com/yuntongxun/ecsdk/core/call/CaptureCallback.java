/*
 * Adapter that passes every captured frame, with its width, height and rotation, unchanged to the
 * owning VoIPCallImpl's onVideoFrame.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.video2.VideoCaptureCallback;

/**
 * Hands captured frames to the call's frame sink.
 */
final class CaptureCallback implements VideoCaptureCallback {

    final VoIPCallImpl owner;

    CaptureCallback(VoIPCallImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onCaptureFrame(byte[] frame, int width, int height, int rotation) {
        owner.onVideoFrame(frame, width, height, rotation);
    }
}
