/*
 * Holds one static preview rotation that any code can change; it starts at 0.
 */
package com.yuntongxun.ecsdk.core.video2;

/**
 * Video settings shared by capture and render.
 */
public final class VideoConfig {

    public static int previewRotation = 0;

    private VideoConfig() {
    }
}
