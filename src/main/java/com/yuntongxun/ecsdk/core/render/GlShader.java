/*
 * Holds one GL program id and deletes that program on request.
 */
package com.yuntongxun.ecsdk.core.render;

import android.opengl.GLES20;

import org.webrtc.Logging;

/**
 *	OpenGL 着色器工具
 */
public final class GlShader {
	
	/**
	 * 着色器程序Id
	 */
    private int program;

    /**
     * 释放着色器
     */
    public void deleteShader() {
        Logging.d("GlShader", "Deleting shader.");
        // The value -1 marks the program as already deleted, so later calls only write the log
        // line.
        if (program != -1) {
            GLES20.glDeleteProgram(program);
            program = -1;
        }
    }
}
