/*
 * One method, delete, which releases the renderer.
 */
package com.yuntongxun.ecsdk.core.video2;

/**
 * Something that draws a user's video and can be thrown away.
 */
public interface VideoRender {
    void delete();
}
