/*
 * Keeps a string and a long from construction and, when invoke runs, passes them in that order to
 * handleLongValue4 on the given ShareMeetingRpcCallback, letting any RemoteException propagate.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class StringLongCall implements RpcCalls.Call {

    StringLongCall(ServiceStub owner, String text, long value) {
        this.owner = owner;
        this.text = text;
        this.value = value;
    }

    final ServiceStub owner;
    final String text;
    final long value;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handleLongValue4(text, value);
    }

}
