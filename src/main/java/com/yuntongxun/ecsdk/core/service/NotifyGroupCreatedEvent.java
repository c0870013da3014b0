/*
 * Captures one group-creation result, meaning reason, error code and ECGroup, and replays it as
 * onGroupCreated on each listener given to dispatch. The ECGroup is kept by reference, so all
 * listeners receive the same object, and RemoteException propagates.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.im.ECGroup;

/**
 * Delivers one group event (onGroupCreated) to a listener.
 */
final class NotifyGroupCreatedEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int reason;
    final int errorCode;
    final ECGroup group;

    NotifyGroupCreatedEvent(GroupEventBroadcaster broadcaster, int reason, int errorCode, ECGroup group) {
        owner = broadcaster;
        this.reason = reason;
        this.errorCode = errorCode;
        this.group = group;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupCreated(reason, errorCode, group);
    }
}
