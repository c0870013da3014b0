/*
 * Maps device type numbers onto ECDeviceType by declaration order.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECDeviceType;

/**
 * Device type numbers (1 Android phone ... 6 web) to ECDeviceType.
 */
public final class DeviceTypeConverter {

    private DeviceTypeConverter() {
    }

    public static ECDeviceType fromValue(int value) {
        ECDeviceType[] types = ECDeviceType.values();
        // Value 3 gives values()[2], while 0 or 7 gives UN_KNOW.
        return value >= 1 && value <= 6 ? types[value - 1] : ECDeviceType.UN_KNOW;
    }
}
