/*
 * Holds one event's two ints and its GroupEventBroadcaster. dispatch replays a and b, in the same
 * order, as onEventI on the given listener and leaves any RemoteException to the caller.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Delivers one group event (onEventI) to a listener.
 */
final class NotifyFifthEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int a;
    final int b;

    NotifyFifthEvent(GroupEventBroadcaster broadcaster, int a, int b) {
        owner = broadcaster;
        this.a = a;
        this.b = b;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onEventI(a, b);
    }
}
