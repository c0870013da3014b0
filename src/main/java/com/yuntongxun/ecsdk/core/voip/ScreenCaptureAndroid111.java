/*
 * Holds a native handle and a main-looper handler for a screen-capture variant whose native frame
 * call also takes that handle.
 */
package com.yuntongxun.ecsdk.core.voip;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public class ScreenCaptureAndroid111 {

    /**
     * Uses ScreenCaptureAndroid's class for its tag, so both classes log under the same name.
     */
    private static final String TAG = ECLogger.tagFor(ScreenCaptureAndroid.class);
    long handle = 0;
    private Handler handler = new ScreenCaptureHandler111(this, Looper.getMainLooper());


    native void ProvideScreeData(Object video_capture_obj, byte[] data, int data_size, int width, int height, long p_Handle);

}
