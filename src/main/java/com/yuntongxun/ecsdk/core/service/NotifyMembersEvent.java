/*
 * Captures one member-list result, meaning event, groupId and the ECGroupMember list, and replays
 * it through onMembersResult on each listener given to dispatch. All listeners share the list
 * reference rather than a copy, and RemoteException propagates.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import java.util.List;

import com.yuntongxun.ecsdk.im.ECGroupMember;

/**
 * Delivers one group event (onMembersResult) to a listener.
 */
final class NotifyMembersEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int event;
    final int groupId;
    final List<ECGroupMember> members;

    NotifyMembersEvent(GroupEventBroadcaster broadcaster, int event, int groupId, List<ECGroupMember> members) {
        owner = broadcaster;
        this.event = event;
        this.groupId = groupId;
        this.members = members;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onMembersResult(event, groupId, members);
    }
}
