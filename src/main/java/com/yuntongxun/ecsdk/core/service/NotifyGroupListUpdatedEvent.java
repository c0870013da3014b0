/*
 * Captures one list-update report, meaning event, groupId and list of ECGroup, and delivers it
 * through onGroupListUpdated on each listener given to dispatch. Only the list reference is kept,
 * so later changes to that list are what listeners see, and RemoteException is not caught.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import java.util.List;

import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * Delivers one group event (onGroupListUpdated) to a listener.
 */
final class NotifyGroupListUpdatedEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int event;
    final int groupId;
    final List<ECGroup> groups;

    NotifyGroupListUpdatedEvent(GroupEventBroadcaster broadcaster, int event, int groupId, List<ECGroup> groups) {
        owner = broadcaster;
        this.event = event;
        this.groupId = groupId;
        this.groups = groups;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupListUpdated(event, groupId, groups);
    }
}
