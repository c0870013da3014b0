/*
 * A VideoRender that attaches to a SurfaceView together with a VideoCaptureCallback for capture
 * frames; VideoFrameCallback reports a new drawing rectangle for an id.
 */
package com.yuntongxun.ecsdk.core.video2;

import android.graphics.Rect;
import android.view.SurfaceView;

/**
 * A render that draws local capture into a view.
 */
public interface CaptureRenderer extends VideoRender {

    /** Told when a view's drawing area changes. */
    interface VideoFrameCallback {
        void changeDestRect(String id, Rect destRect);
    }

    void attach(SurfaceView view, VideoCaptureCallback callback);
}
