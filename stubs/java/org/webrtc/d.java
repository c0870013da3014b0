// Stand-in for org.webrtc.RendererCommon as bundled (obfuscated as "d") with the VoIP SDK, which
// no registry serves: b = RendererEvents, a_2 = GlDrawer, c = scaling types, d_2 = layout measure.
package org.webrtc;

import android.graphics.Point;
import android.view.View;

public final class d {

    private d() {
    }

    /** Renderer events: a() first frame rendered, a(w, h, rotation) frame size changed. */
    public interface b {
        void a();

        void a(int width, int height, int rotation);
    }

    /** Draws frames with OpenGL. */
    public interface a_2 {
        void release();
    }

    /** Scaling types: a fit, b fill, c balanced. */
    public static final class c {
        public static final int a = 0;
        public static final int b = 1;
        public static final int c = 2;
    }

    /** Measures a view for a frame size. */
    public static final class d_2 {

        public Point a(int widthSpec, int heightSpec, int frameWidth, int frameHeight) {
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
