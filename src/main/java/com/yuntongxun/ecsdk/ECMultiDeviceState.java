/*
 * Mutable pair that reports another login of the same account: the kind of device and whether it
 * is online.
 */
package com.yuntongxun.ecsdk;

/**
 * Whether the account is online on another device, and which kind of device.
 */
public class ECMultiDeviceState {

    /**
     * Defaults to UN_KNOW, and online defaults to false, until the setters run; setDeviceType
     * accepts null without any check.
     */
    private ECDeviceType deviceType = ECDeviceType.UN_KNOW;
    private boolean online;

    public ECDeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(ECDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
