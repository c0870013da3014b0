// Stand-in for org.webrtc.RendererCommon as bundled with the VoIP SDK, which no registry serves:
// RendererEvents, GlDrawer, ScalingType and VideoLayoutMeasure.
package org.webrtc;

import android.graphics.Point;
import android.view.View;

public final class RendererCommon {

    private RendererCommon() {
    }

    /** Renderer events: the first frame was rendered, the frame size changed. */
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int width, int height, int rotation);
    }

    /** Draws frames with OpenGL. */
    public interface GlDrawer {
        void release();
    }

    /** Scaling types: fit, fill, balanced. */
    public enum ScalingType {
        SCALE_ASPECT_FIT,
        SCALE_ASPECT_FILL,
        SCALE_ASPECT_BALANCED
    }

    /** Measures a view for a frame size. */
    public static class VideoLayoutMeasure {

        public Point measure(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
            int width = View.getDefaultSize(Integer.MAX_VALUE, widthSpec);
            int height = View.getDefaultSize(Integer.MAX_VALUE, heightSpec);
            if (frameWidth > 0 && frameHeight > 0 && width > 0 && height > 0
                    && View.MeasureSpec.getMode(widthSpec) != View.MeasureSpec.EXACTLY) {
                width = Math.min(width, height * frameWidth / frameHeight);
            }
            return new Point(width, height);
        }
    }
}
