/*
 * Callback that reports a live stream's network status, identified by its long liveId.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Told about the network state of a live stream.
 */
public interface LiveStreamNetworkListener {
    void onLiveStreamNetworkStatus(long liveId, int status) throws RemoteException;
}
