/*
 * Holds one group-name report: groupId first, then the int result and a String reason. dispatch
 * passes all three, in that order, to onGroupNameResult on the given listener and lets
 * RemoteException propagate.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Delivers one group event (onGroupNameResult) to a listener.
 */
final class NotifyGroupNameEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int groupId;
    final int result;
    final String reason;

    NotifyGroupNameEvent(GroupEventBroadcaster broadcaster, int groupId, int result, String reason) {
        owner = broadcaster;
        this.groupId = groupId;
        this.result = result;
        this.reason = reason;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupNameResult(groupId, result, reason);
    }
}
