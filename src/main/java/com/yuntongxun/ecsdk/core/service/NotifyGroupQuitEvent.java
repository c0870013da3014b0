/*
 * Freezes event and groupId for one quit report so every listener gets the same pair. dispatch
 * calls onGroupQuit(event, groupId) and does not catch RemoteException.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Delivers one group event (onGroupQuit) to a listener.
 */
final class NotifyGroupQuitEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int event;
    final int groupId;

    NotifyGroupQuitEvent(GroupEventBroadcaster broadcaster, int event, int groupId) {
        owner = broadcaster;
        this.event = event;
        this.groupId = groupId;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupQuit(event, groupId);
    }
}
