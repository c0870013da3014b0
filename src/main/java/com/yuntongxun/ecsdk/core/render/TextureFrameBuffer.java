/*
 * Keeps a GL texture and framebuffer pair with its size and RGBA format, and frees both GL objects
 * in release.
 */
package com.yuntongxun.ecsdk.core.render;

import android.opengl.GLES20;

/**
 * 纹理帧缓存工具
 */
public final class TextureFrameBuffer {
	
	/**
	 * 纹理宽度
	 */
    private int width;
    /**
     * 纹理高度
     */
    private int height;
    /**
     * 纹理编号
     */
    private int textureId;
    /**
     * 帧缓冲编号
     */
    private int frameBufferId;
    /**
     * 编码格式 RGBA（Red, Green, Blue, Alpha）
     */
    private final int format;

    public TextureFrameBuffer() {
        this.format = 6408;
        this.width = 0;
        this.height = 0;
    }

    /**
     * 释放纹理帧缓存
     */
    public void release() {
        // After deletion the ids and the size all return to 0. GL ignores the name 0, so a second
        // release deletes nothing. Call release while the owning GL context is current.
        GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
        this.textureId = 0;
        GLES20.glDeleteFramebuffers(1, new int[]{this.frameBufferId}, 0);
        this.frameBufferId = 0;
        this.width = 0;
        this.height = 0;
    }
}
