/*
 * Notifier for onStringResult that holds the event code, group id and string, and forwards them
 * unchanged to one listener per dispatch call. The broadcaster fills the name field from its
 * memberId argument.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

final class NotifyStringEvent implements ECGroupService.GroupEventNotifier {

	final GroupEventBroadcaster owner;
    final int event;
    final int groupId;
    final String name;

    NotifyStringEvent(GroupEventBroadcaster broadcaster, int event,
                      int groupId, String name) {
    	owner = broadcaster;
        this.event = event;
        this.groupId = groupId;
        this.name = name;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onStringResult(event, groupId, name);
    }
}
