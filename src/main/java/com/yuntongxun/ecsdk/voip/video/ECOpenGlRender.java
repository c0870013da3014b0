/*
 * Keeps the width and height of the last frame passed to renderCapture; the frame bytes, length
 * and rotation are not used.
 */
package com.yuntongxun.ecsdk.voip.video;

import com.yuntongxun.ecsdk.core.video2.VideoRender;

/**
 * The renderer of an ECOpenGlView. Without the engine there are no frames to draw; the last
 * frame's size is kept.
 */
public class ECOpenGlRender implements VideoRender {

    private int width;
    private int height;

    public void renderCapture(byte[] frame, int width, int height, int length, int rotation) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void delete() {
        // Resets the size to 0x0, as it is before any frame arrives.
        width = 0;
        height = 0;
    }
}
