// Stand-in for org.webrtc.EglBase as bundled with the VoIP SDK, which no registry serves: the EGL
// setup that video renderers share; no EGL context is ever made.
package org.webrtc;

public interface EglBase {

    /** RGBA 8888 with OpenGL ES 2, as EGL attribute pairs. */
    int[] CONFIG_RGBA = {
            0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3021, 8, 0x3040, 4, 0x3038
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
