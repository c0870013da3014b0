/*
 * Base for named renderers that only track state. The surface object and the layout aspect ratio
 * are stored, and both release and releaseEglSurface drop the surface.
 */
package com.yuntongxun.ecsdk.core.render;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

/**
 * Renders video frames on an EGL surface. No video flows in this build, so the surface is only
 * remembered.
 */
public abstract class BaseGlRenderer {

    protected final String name;
    private Object surface;
    private float layoutAspectRatio;

    public BaseGlRenderer(String name) {
        this.name = name;
    }

    /**
     * Does nothing with its arguments here; subclasses may override it.
     */
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
    }

    public final void createEglSurface(Object surface) {
        this.surface = surface;
    }

    /**
     * The completion runs synchronously on the calling thread, right after the surface is dropped.
     */
    public final void releaseEglSurface(Runnable completion) {
        surface = null;
        if (completion != null) {
            completion.run();
        }
    }

    public final void setLayoutAspectRatio(float ratio) {
        layoutAspectRatio = ratio;
    }

    public void release() {
        surface = null;
    }
}
