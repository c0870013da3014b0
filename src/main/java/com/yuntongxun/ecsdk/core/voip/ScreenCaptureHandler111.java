/*
 * Handler on the looper it is given that keeps a reference to its ScreenCaptureAndroid111. It
 * overrides no message handling.
 */
package com.yuntongxun.ecsdk.core.voip;

import android.os.Handler;
import android.os.Looper;

/**
 * Main-thread handler of the screen capture.
 */
final class ScreenCaptureHandler111 extends Handler {

    final ScreenCaptureAndroid111 owner;

    ScreenCaptureHandler111(ScreenCaptureAndroid111 owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }
}
