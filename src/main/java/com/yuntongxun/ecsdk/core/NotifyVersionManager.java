/*
 * A single shared instance holds two independent int versions, both starting at 0, each read and
 * written under the instance lock. Setting one never touches the other, and the setters accept any
 * value, including a lower one.
 */
package com.yuntongxun.ecsdk.core;

/**
 * The message versions reached by sync and by notification.
 */
public final class NotifyVersionManager {

    private static final NotifyVersionManager instance = new NotifyVersionManager();

    private int version;
    private int notifyVersion;

    public static NotifyVersionManager getInstance() {
        return instance;
    }

    public synchronized int getVersion() {
        return version;
    }

    public synchronized void setVersion(int version) {
        this.version = version;
    }

    public synchronized int getNotifyVersion() {
        return notifyVersion;
    }

    public synchronized void setNotifyVersion(int version) {
        this.notifyVersion = version;
    }
}
