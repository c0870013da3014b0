/*
 * Holds one global static flag that any code may change.
 */
package com.yuntongxun.ecsdk.core.voip;

/**
 * Audio device settings of the engine.
 */
public final class AudioDeviceAndroid {

    /** Whether call audio goes through the app's AudioDataProxy. */
    public static boolean dataProxyEnabled = false;

    private AudioDeviceAndroid() {
    }
}
