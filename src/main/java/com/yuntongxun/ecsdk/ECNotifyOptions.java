/*
 * A single switch, on by default, that callers clear to turn message notifications off.
 */
package com.yuntongxun.ecsdk;

/**
 * Whether message notifications are shown.
 */
public class ECNotifyOptions {

    private boolean enabledNotify = true;

    public boolean isEnabledNotify() {
        return enabledNotify;
    }

    public void setEnabledNotify(boolean enabledNotify) {
        this.enabledNotify = enabledNotify;
    }
}
