/*
 * Holds one group-list result, meaning event, reason and the list of ECGroup, and replays it as
 * onGroupListResult on each listener. The list is stored by reference, not copied, so changes made
 * to it before dispatch reach every listener, and RemoteException propagates.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import java.util.List;

import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * Delivers one group event (onGroupListResult) to a listener.
 */
final class NotifyGroupListEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int event;
    final int reason;
    final List<ECGroup> groups;

    NotifyGroupListEvent(GroupEventBroadcaster broadcaster, int event, int reason, List<ECGroup> groups) {
        owner = broadcaster;
        this.event = event;
        this.reason = reason;
        this.groups = groups;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupListResult(event, reason, groups);
    }
}
