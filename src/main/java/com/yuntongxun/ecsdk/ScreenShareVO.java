/*
 * Carries one screen-share frame as width, height, length, a byte array and an optional
 * ByteBuffer. Nothing here ties length to the size of data or keeps data and buf in step, so
 * whoever fills the object must set them consistently.
 */
package com.yuntongxun.ecsdk;

import java.nio.ByteBuffer;

public class ScreenShareVO {
    private int width;
    private int height;
    private int length;
    private byte[] data;

    private ByteBuffer buf;

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLength() {
        return length;
    }

    public byte[] getData() {
        return data;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setBuf(ByteBuffer buf) {
        this.buf = buf;
    }

    public ByteBuffer getBuf() {
        return buf;
    }
}
