/*
 * Freezes errorCode and groupId for one join report. dispatch passes them in that order to
 * onGroupJoined, with the same values for every listener, and does not catch RemoteException.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Delivers one group event (onGroupJoined) to a listener.
 */
final class NotifyGroupJoinedEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int errorCode;
    final int groupId;

    NotifyGroupJoinedEvent(GroupEventBroadcaster broadcaster, int errorCode, int groupId) {
        owner = broadcaster;
        this.errorCode = errorCode;
        this.groupId = groupId;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupJoined(errorCode, groupId);
    }
}
