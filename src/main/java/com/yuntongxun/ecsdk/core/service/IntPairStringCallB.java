/*
 * Keeps two ints and a string from construction and, when invoke runs, passes them in that order
 * to handleEvent34 on the given ShareMeetingRpcCallback, letting any RemoteException propagate.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class IntPairStringCallB implements RpcCalls.Call {

    IntPairStringCallB(ServiceStub owner, int first, int second, String text) {
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.text = text;
    }

    final ServiceStub owner;
    final int first;
    final int second;
    final String text;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handleEvent34(first, second, text);
    }

}
