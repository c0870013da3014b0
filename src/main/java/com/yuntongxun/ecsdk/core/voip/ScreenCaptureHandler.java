/*
 * Handler on the looper it is given that keeps a reference to its ScreenCaptureAndroid. It
 * overrides no message handling.
 */
package com.yuntongxun.ecsdk.core.voip;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of the screen capture.
 */
final class ScreenCaptureHandler extends Handler {

    final ScreenCaptureAndroid owner;

    ScreenCaptureHandler(ScreenCaptureAndroid owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }
}
