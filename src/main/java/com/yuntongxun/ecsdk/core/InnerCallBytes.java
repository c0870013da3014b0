/*
 * Mutable holder of a byte buffer and its valid length; both fields are public, so a handler can
 * replace them.
 */
package com.yuntongxun.ecsdk.core;

/**
 * Media bytes of a call handed to the app for processing; the app may replace data.
 */
public class InnerCallBytes {

    public byte[] data;
    public int length;

    public InnerCallBytes(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }
}
