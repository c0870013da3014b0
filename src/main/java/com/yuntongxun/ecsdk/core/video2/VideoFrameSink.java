/*
 * Callback for a raw video frame with its width, height and rotation.
 */
package com.yuntongxun.ecsdk.core.video2;

/**
 * Receives decoded video frames.
 */
public interface VideoFrameSink {
    void onVideoFrame(byte[] frame, int width, int height, int rotation);
}
