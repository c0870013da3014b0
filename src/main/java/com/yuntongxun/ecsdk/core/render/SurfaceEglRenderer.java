/*
 * Ties an Android SurfaceHolder's lifecycle to the EGL rendering in BaseGlRenderer. The
 * four-argument init must run on the main thread. It stores the event listener, resets the frame
 * counters under the lock, and then passes the shared context, config attributes and drawer to the
 * base init. When the surface appears, an EGL surface is created on it. When the surface goes
 * away, the main thread waits until the base class reports that the EGL surface has been released.
 */
package com.yuntongxun.ecsdk.core.render;

import android.view.SurfaceHolder;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;

/**
 * Surface EGL 渲染器
 */
public final class SurfaceEglRenderer extends BaseGlRenderer implements SurfaceHolder.Callback {
	
	/**
	 * 状态同步锁
	 */
    private final Object lock = new Object();
    private RendererCommon.RendererEvents rendererEvents;
    private boolean frameAvailable;
    private int frameCount;
    private int droppedFrames;
    private int drawCount;

    public SurfaceEglRenderer(String name) {
        super(name);
    }

    public final void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        
    	ThreadUtils.checkIsOnMainThread();
        this.rendererEvents = rendererEvents;
        // The frame counters are guarded by lock, so they are reset inside it rather than assigned
        // directly.
        synchronized (this.lock) {
            this.frameAvailable = false;
            this.frameCount = 0;
            this.droppedFrames = 0;
            this.drawCount = 0;
        }

        super.init(sharedContext, configAttributes, drawer);
    }

    @Override
    public final void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
    	// This overload passes no renderer events, so the rendererEvents field is null afterwards.
    	this.init(sharedContext, null, configAttributes, drawer);
    }
    
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	ThreadUtils.checkIsOnMainThread();
        String message = "surfaceChanged: format: " + format + " size: " + width + "x" + height;
        Logging.d("WebRtcAndroid:::SurfaceEglRenderer", this.name + ": " + message);
    }

    
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
    	ThreadUtils.checkIsOnMainThread();
        createEglSurface(holder.getSurface());
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
    	ThreadUtils.checkIsOnMainThread();
    	// The method does not return until the release callback counts the latch down, so the
    	// holder gets its surface back only after EGL has stopped using it. awaitUninterruptibly
    	// keeps waiting even if the thread is interrupted.
    	final CountDownLatch latch = new CountDownLatch(1);
        this.releaseEglSurface(latch::countDown);
        ThreadUtils.awaitUninterruptibly(latch);
    }
}
