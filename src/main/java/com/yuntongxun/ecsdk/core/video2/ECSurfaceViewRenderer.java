/*
 * SurfaceView-based WebRTC video renderer whose GL lifetime follows window attachment. On attach
 * it takes a shared EGL context from EglBaseProvider and initializes the renderer; on detach it
 * releases both. The mirror, scaling and z-order settings are kept in fields so they can be
 * applied again on each attach.
 */
package com.yuntongxun.ecsdk.core.video2;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;

import com.yuntongxun.ecsdk.EglBaseProvider;
import com.yuntongxun.ecsdk.core.video.ScaleMode;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class ECSurfaceViewRenderer extends SurfaceViewRenderer {

    private boolean mirror;

    private boolean zOrderOnTop;

    private int scalingType;

    private final RendererCommon.RendererEvents frameListener = new SurfaceViewRendererListener(this);

    {
        mirror = false;
        zOrderOnTop = false;
        scalingType = ScaleMode.first;
    }

    public ECSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs the task at once when already on the main looper's thread; otherwise it posts the task
     * to the view's queue, so requestLayout always runs on the UI thread.
     */
    private void runOnUiThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    private void requestLayoutOnUiThread() {
        runOnUiThread(this::requestLayout);
    }
    @Override
    public final void setMirror(final boolean mirror) {
        // The value is stored as well as passed on, so onAttachedToWindow can apply it again after
        // the renderer is re-initialized.
        this.mirror = mirror;
        super.setMirror(mirror);
        requestLayoutOnUiThread();
    }

    private EglBaseProvider eglProvider;
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            eglProvider = EglBaseProvider.instance(this);
            EglBase.Context eglContext = eglProvider.getRootEglBase().getEglBaseContext();
            init(eglContext, frameListener, EglBase.CONFIG_RGBA, new GlRectDrawer());
            setMirror(mirror);
            setScalingType(ScaleMode.convert(scalingType));
            setZOrderMediaOverlay(zOrderOnTop);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.release();
        eglProvider.release(this);
        super.onDetachedFromWindow();
    }
}
