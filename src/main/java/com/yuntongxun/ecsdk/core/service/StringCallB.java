/*
 * Keeps one string from construction and, when invoke runs, passes it to handleName33 on the given
 * ShareMeetingRpcCallback, letting any RemoteException propagate.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class StringCallB implements RpcCalls.Call {

    StringCallB(ServiceStub owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    final ServiceStub owner;
    final String text;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handleName33(text);
    }

}
