/*
 * Supplies the device id and connection type that go with a login.
 */
package com.yuntongxun.ecsdk.core.setup;

import android.content.Context;
import android.provider.Settings;

import com.yuntongxun.ecsdk.core.connection.SdkContext;

/**
 * The device id and connection type sent with a login.
 */
public final class DeviceSetupHelper {

    private DeviceSetupHelper() {
    }

    public static String getDeviceId() {
        Context context = SdkContext.getContext();
        String id = context == null ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Empty rather than null when there is no SDK context or no Android id, so callers always
        // get a string.
        return id == null ? "" : id;
    }

    /** 1: Android phone. */
    public static int getConnectType() {
        return 1;
    }
}
