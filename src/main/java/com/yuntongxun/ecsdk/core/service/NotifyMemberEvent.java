/*
 * Notifier for onMemberAdded that captures the three values at construction and forwards them in
 * the same order to each listener on dispatch. The broadcaster fills the field named event from
 * its errorCode argument.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.im.ECGroupMember;

final class NotifyMemberEvent implements ECGroupService.GroupEventNotifier {

	final GroupEventBroadcaster owner;
    final int event;
    final int groupId;
    final ECGroupMember member;

    NotifyMemberEvent(GroupEventBroadcaster broadcaster, int event, int groupId,
                      ECGroupMember member) {
    	owner = broadcaster;
        this.event = event;
        this.groupId = groupId;
        this.member = member;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onMemberAdded(event, groupId, member);
    }
}
