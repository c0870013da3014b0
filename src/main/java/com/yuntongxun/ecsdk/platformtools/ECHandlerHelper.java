/*
 * Handler always bound to the main looper, with no message handling of its own.
 */
package com.yuntongxun.ecsdk.platformtools;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler on the main looper for the SDK's queries.
 */
public class ECHandlerHelper extends Handler {

    public ECHandlerHelper() {
        super(Looper.getMainLooper());
    }
}
