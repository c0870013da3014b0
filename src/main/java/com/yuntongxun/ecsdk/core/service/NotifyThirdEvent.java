/*
 * Notifier that stores the two ints from an onEventG callback and replays them on one listener
 * each time the broadcast loop calls dispatch; a RemoteException is left for the caller to handle.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class NotifyThirdEvent implements ECGroupService.GroupEventNotifier {

	final GroupEventBroadcaster owner;
    final int first;
    final int second;

    NotifyThirdEvent(GroupEventBroadcaster broadcaster, int first, int second) {
    	owner = broadcaster;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onEventG(first, second);
    }
}
