/*
 * Keeps a string and two ints from construction and, when invoke runs, passes them in that order
 * to handlePair32 on the given ShareMeetingRpcCallback, letting any RemoteException propagate to
 * the caller.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class StringIntIntCall implements RpcCalls.Call {

    StringIntIntCall(ServiceStub owner, String text, int first, int second) {
        this.owner = owner;
        this.text = text;
        this.first = first;
        this.second = second;
    }

    final ServiceStub owner;
    final String text;
    final int first;
    final int second;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handlePair32(text, first, second);
    }

}
