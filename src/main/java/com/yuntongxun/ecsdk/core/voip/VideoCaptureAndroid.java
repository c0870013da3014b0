/*
 * pushFrame takes a frame buffer, its length and a timestamp, and has an empty body.
 */
package com.yuntongxun.ecsdk.core.voip;

/**
 * Camera capture that hands frames to the engine; without the engine the frames are dropped.
 */
public class VideoCaptureAndroid {

    public void pushFrame(byte[] data, int length, long timestamp) {
    }
}
