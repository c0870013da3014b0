package com.yuntongxun.ecsdk.core.egl;

import org.webrtc.RendererCommon;

/**
 * Draws video frames.
 */
public class FrameDrawer implements RendererCommon.GlDrawer {

    @Override
    public void release() {
    }
}
