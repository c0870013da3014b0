/*
 * Holder for Call, a queued share-meeting event that invoke replays on one callback.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * A share-meeting event waiting to be delivered to a ShareMeetingRpcCallback.
 */
public final class RpcCalls {

    public interface Call {
        void invoke(ShareMeetingRpcCallback callback) throws RemoteException;
    }

    /**
     * Private, so the holder itself is never instantiated.
     */
    private RpcCalls() {
    }
}
