/*
 * Keeps two ints fixed at construction so the event can be replayed identically on each listener.
 * dispatch calls onEventK(a, b) and lets RemoteException through to its caller.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Delivers one group event (onEventK) to a listener.
 */
final class NotifySeventhEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int a;
    final int b;

    NotifySeventhEvent(GroupEventBroadcaster broadcaster, int a, int b) {
        owner = broadcaster;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onEventK(a, b);
    }
}
