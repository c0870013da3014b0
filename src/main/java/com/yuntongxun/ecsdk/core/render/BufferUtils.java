/*
 * Builds a direct, native-ordered float buffer from a vertex array, ready to be handed to OpenGL.
 */
package com.yuntongxun.ecsdk.core.render;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 缓冲区工具
 */
public final class BufferUtils {
	
	/**
	 * 创建浮点型缓冲区（固定分配 32 字节，即 8 个浮点数）
	 */
    public static FloatBuffer createFloatBuffer(float vertices[]) {
        // Capacity is fixed at 32 bytes, which is 8 floats. A longer array makes put throw
        // BufferOverflowException, and a shorter one leaves the zero-filled tail in place.
        ByteBuffer bb = ByteBuffer.allocateDirect(32);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer vb = bb.asFloatBuffer();
        vb.put(vertices);
        ((Buffer) vb).position(0);
        return vb;
    }
}
