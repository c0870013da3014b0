package com.yuntongxun.ecsdk.core.egl;

/**
 * The EGL setup that video renderers share.
 */
public class EglEnvironment {

    /** RGBA 8888 with OpenGL ES 2, as EGL attribute pairs. */
    public static final int[] CONFIG_ATTRIBUTES = {
            0x3024, 8, 0x3023, 8, 0x3022, 8, 0x3021, 8, 0x3040, 4, 0x3038
    };

    /** The EGL context that renderers share. */
    public static class SharedContext {
    }

    private final SharedContext sharedContext = new SharedContext();

    public SharedContext getSharedContext() {
        return sharedContext;
    }
}
