/*
 * Keeps three ints and two strings from construction and, when invoke runs, passes them to
 * handleEventDetails44 on the given ShareMeetingRpcCallback in their stored order (int, string,
 * int, string, int), letting any RemoteException propagate to the caller.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class MixedArgsCall implements RpcCalls.Call {

    MixedArgsCall(ServiceStub owner, int firstValue, String firstText, int secondValue, String secondText, int thirdValue) {
        this.owner = owner;
        this.firstValue = firstValue;
        this.firstText = firstText;
        this.secondValue = secondValue;
        this.secondText = secondText;
        this.thirdValue = thirdValue;
    }

    final ServiceStub owner;
    final int firstValue;
    final String firstText;
    final int secondValue;
    final String secondText;
    final int thirdValue;

    @Override
    public final void invoke(ShareMeetingRpcCallback callback) throws RemoteException {
        callback.handleEventDetails44(firstValue, firstText, secondValue, secondText, thirdValue);
    }

}
