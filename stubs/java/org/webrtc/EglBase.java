// Stand-in for org.webrtc.EglBase as bundled with the VoIP SDK, which no registry serves: the EGL
// setup that video renderers share; no EGL context is ever made.
package org.webrtc;

import android.opengl.EGL14;

public interface EglBase {

    /** RGBA 8888 with OpenGL ES 2, as EGL attribute pairs. */
    int[] CONFIG_RGBA = {
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE
    };

    /** The EGL context that renderers share. */
    interface Context {
    }

    static EglBase create() {
        return new EglBase() {
            private final Context context = new Context() {
            };

            @Override
            public Context getEglBaseContext() {
                return context;
            }
        };
    }

    Context getEglBaseContext();
}
