/*
 * Keeps a string and an int from construction and, when invoke runs, passes them in that order to
 * handleValue31 on the given ShareMeetingRpcCallback, letting any RemoteException propagate.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class StringIntCall implements RpcCalls.Call {

    StringIntCall(ServiceStub owner, String text, int value) {
        this.owner = owner;
        this.text = text;
        this.value = value;
    }

    final ServiceStub owner;
    final String text;
    final int value;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handleValue31(text, value);
    }

}
