package com.yuntongxun.ecsdk.core.egl;

/**
 * Draws video frames.
 */
public class FrameDrawer implements org.webrtc.d.a_2 {

    @Override
    public void release() {
    }
}
