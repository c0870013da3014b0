/*
 * Keeps two ints from construction and, when dispatch runs, passes them in that order to onIntPair
 * on the given IChatServiceCallback, letting any RemoteException propagate to the caller.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class IntPairCallD implements ChatServiceStub.CallbackDispatcher {

    IntPairCallD(ListenerStub owner, int first, int second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    final ListenerStub owner;
    final int first;
    final int second;

    @Override
    public final void dispatch(IChatServiceCallback listener) throws RemoteException {
        listener.onIntPair(first, second);
    }

}
