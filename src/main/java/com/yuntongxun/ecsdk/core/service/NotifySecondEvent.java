/*
 * Notifier that stores the two ints from an onEventF callback and replays them on one listener
 * each time the broadcast loop calls dispatch; a RemoteException is left for the caller to handle.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class NotifySecondEvent implements ECGroupService.GroupEventNotifier {

	final GroupEventBroadcaster owner;
    final int first;
    final int second;

    NotifySecondEvent(GroupEventBroadcaster broadcaster, int first, int second) {
    	owner = broadcaster;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onEventF(first, second);
    }
}
