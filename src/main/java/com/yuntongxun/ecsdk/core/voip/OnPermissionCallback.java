/*
 * Single callback with no arguments for a microphone failure.
 */
package com.yuntongxun.ecsdk.core.voip;

/**
 * Told when the engine could not get the microphone.
 */
public interface OnPermissionCallback {
    void onPermissionFail();
}
