/*
 * Keeps one string from construction and, when invoke runs, passes it to handleName5 on the given
 * ShareMeetingRpcCallback, letting any RemoteException propagate.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class StringOnlyCall implements RpcCalls.Call {

    StringOnlyCall(ServiceStub owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    final ServiceStub owner;
    final String text;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handleName5(text);
    }

}
