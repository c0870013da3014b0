/*
 * TextureView that renders WebRTC frames through a SurfaceEglRenderer and ties the renderer to the
 * view's lifecycle. Attaching initializes the renderer with a shared EGL context from
 * EglBaseProvider. The SurfaceTexture callbacks create and release the EGL surface, and layout
 * passes supply the aspect ratio and recompute the surface size. Saved state and touch handling
 * are delegated to TextureViewHelper, and nearly every callback asserts that it runs on the main
 * thread.
 */
package com.yuntongxun.ecsdk.core.video2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

import com.yuntongxun.ecsdk.EglBaseProvider;
import com.yuntongxun.ecsdk.core.render.SurfaceEglRenderer;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.video.ScaleMode;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.GlRectDrawer;
import org.webrtc.Logging;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;

public class ECTextureViewRenderer extends TextureView implements TextureView.SurfaceTextureListener {

    private EglBaseProvider eglProvider;

    private final SurfaceEglRenderer eglRenderer;

    private final RendererCommon.VideoLayoutMeasure layoutHelper = new RendererCommon.VideoLayoutMeasure();

    private final String resourceName;

    private int surfaceWidth;
    private int surfaceHeight;
    private int frameWidth;
    private int frameHeight;

    private TextureViewHelper stateHelper;

    private int scalingType = ScaleMode.first;

    public ECTextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view's resource entry name, or an empty string when the id has none, becomes the
        // renderer's name and the prefix of every debug log line.
        this.resourceName = this.getResourceName();
        this.eglRenderer = new SurfaceEglRenderer(this.resourceName);
        this.setSurfaceTextureListener(this);
        stateHelper = new TextureViewHelper(context, this);
        stateHelper.init();
    }

    private RendererCommon.RendererEvents eventListener = new TextureViewRendererListener(this);

    /**
     * Computes the largest region of the frame that matches the view's aspect ratio, capped at the
     * view size. Example: a 1080x1920 view (ratio 0.5625) with a 640x480 frame (ratio 1.333) takes
     * the first branch and gives 270x480. A 1920x1080 view with a 480x640 frame takes the second
     * branch and gives 480x270. If any of the four sizes is zero, the surface size is reset to
     * 0x0.
     */
    private void updateSurfaceSize() {
        ThreadUtils.checkIsOnMainThread();
        if (this.frameWidth != 0 && this.frameHeight != 0 && this.getWidth() != 0 && this.getHeight() != 0) {
            float layoutAspectRatio = (float)this.getWidth() / this.getHeight();
            float frameAspectRatio = (float)this.frameWidth / this.frameHeight;
            int drawnFrameWidth;
            int drawnFrameHeight;
            if (frameAspectRatio > layoutAspectRatio) {
                drawnFrameWidth = (int)((float)this.frameHeight * layoutAspectRatio);
                drawnFrameHeight = this.frameHeight;
            } else {
                drawnFrameWidth = this.frameWidth;
                drawnFrameHeight = (int)((float)this.frameWidth / layoutAspectRatio);
            }

            drawnFrameWidth = Math.min(this.getWidth(), drawnFrameWidth);
            drawnFrameHeight = Math.min(this.getHeight(), drawnFrameHeight);
            this.logDebug("updateSurfaceSize. Layout size: " + this.getWidth() + "x" + this.getHeight() + ", frame size: " + this.frameWidth + "x" + this.frameHeight + ", requested surface size: " + drawnFrameWidth + "x" + drawnFrameHeight + ", old surface size: " + this.surfaceWidth + "x" + this.surfaceHeight);
            if (drawnFrameWidth != this.surfaceWidth || drawnFrameHeight != this.surfaceHeight) {
                this.surfaceWidth = drawnFrameWidth;
                this.surfaceHeight = drawnFrameHeight;
            }

        } else {
            this.surfaceWidth = this.surfaceHeight = 0;
        }
    }

    private void logDebug(String msg) {
        Logging.d("ECDeviceSDK.TextureViewRenderer", this.resourceName + msg);
    }

    private String getResourceName() {
        try {
            return this.getResources().getResourceEntryName(this.getId());
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            eglProvider = EglBaseProvider.instance(this);
            EglBase.Context eglBase = eglProvider.getRootEglBase().getEglBaseContext();
            GlRectDrawer drawer = new GlRectDrawer();
            ThreadUtils.checkIsOnMainThread();
            // The frame size is reset on each attach, so measuring and surface sizing use the
            // zero-frame case until new frame dimensions are set.
            frameWidth = 0;
            frameHeight = 0;
            eglRenderer.init(eglBase, eventListener, EglBase.CONFIG_RGBA, drawer);
        }
    }

    protected void onDetachedFromWindow() {
        this.eglRenderer.release();
        eglProvider.release(this);
        super.onDetachedFromWindow();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ThreadUtils.checkIsOnMainThread();
        if (eglRenderer != null) {
            // Passes the new layout's width-to-height ratio to the renderer. This is float
            // division, so a zero height gives Infinity or NaN instead of throwing.
            eglRenderer.setLayoutAspectRatio((float)(right - left) / (float)(bottom - top));
        }

        this.updateSurfaceSize();
    }

    protected void onMeasure(int widthSpec, int heightSpec) {
        ThreadUtils.checkIsOnMainThread();
        // The measured size comes from the parent's measure specs together with the current frame
        // dimensions.
        Point size = this.layoutHelper.measure(widthSpec, heightSpec, this.frameWidth, this.frameHeight);
        this.setMeasuredDimension(size.x, size.y);
        this.logDebug("onMeasure(). New size: " + size.x + "x" + size.y);
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.logDebug("onSurfaceTextureAvailable: " + surface + " size: " + width + "x" + height);
        ThreadUtils.checkIsOnMainThread();
        // The EGL surface is created on the new SurfaceTexture first. The reported texture size is
        // then stored and recomputed from the layout and frame sizes.
        this.eglRenderer.createEglSurface(surface);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.updateSurfaceSize();
    }

    /**
     * A size change is only logged here; the surface size is recomputed in onLayout instead.
     */
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        this.logDebug("onSurfaceTextureSizeChanged: " + surface + " size: " + width + "x" + height);
        ThreadUtils.checkIsOnMainThread();
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.logDebug("onSurfaceTextureDestroyed: " + surface);
        ThreadUtils.checkIsOnMainThread();
        // Blocks the main thread until the renderer has released its EGL surface, so no GL work
        // targets the texture after this returns. Returning true lets the TextureView release the
        // SurfaceTexture itself.
        CountDownLatch completionLatch = new CountDownLatch(1);
        this.eglRenderer.releaseEglSurface(() -> {
            completionLatch.countDown();
        });
        ThreadUtils.awaitUninterruptibly(completionLatch);
        return true;
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        ThreadUtils.checkIsOnMainThread();
        ECLogger.verbose("ECDeviceSDK.TextureViewRenderer", "onSurfaceTextureUpdated");
    }

    protected void onRestoreInstanceState(Parcelable state) {
        // onSaveInstanceState hands the superclass state to the helper to wrap; here the same
        // parcelable goes first to the helper and then to the superclass.
        stateHelper.restoreState(state);
        super.onRestoreInstanceState(state);
    }

    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();

        return stateHelper.saveState(state);
    }
    public boolean onTouchEvent(MotionEvent event) {
        // The helper decides all touch handling, including whether the event is consumed.
        return stateHelper.onTouchEvent(event);
    }
}
