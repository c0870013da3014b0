/*
 * Callbacks the engine raises while syncing offline messages: version bookkeeping, pushed and
 * acknowledged messages, sync results and release.
 */
package com.yuntongxun.ecsdk.core.dispatch;

import com.yuntongxun.ecsdk.core.CachedMessage;

/**
 * The engine's offline-message sync events.
 */
public interface OfflineSyncListener {

    void onNotifyReceived();

    void onRollbackVersion(int version);

    void onSetVersion(int notifyVersion, int historyVersion);

    void onSyncMessageCallback(int error, String data);

    void onPushMessage(CachedMessage msg, boolean hasVersion);

    boolean onAckMessage(int version, long msgId);

    void release();

    void onPullNotify(int notifyVer);
}
