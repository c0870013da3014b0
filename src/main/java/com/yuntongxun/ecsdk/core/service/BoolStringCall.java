/*
 * Keeps a boolean and a string from construction and, when invoke runs, passes them in that order
 * to handleFlag25 on the given ShareMeetingRpcCallback, letting any RemoteException propagate.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class BoolStringCall implements RpcCalls.Call {

    BoolStringCall(ServiceStub owner, boolean flag, String text) {
        this.owner = owner;
        this.flag = flag;
        this.text = text;
    }

    final ServiceStub owner;
    final boolean flag;
    final String text;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handleFlag25(flag, text);
    }

}
