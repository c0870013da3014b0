/*
 * Fixes reason and action at construction so every listener in a broadcast receives the same pair.
 * dispatch calls onGroupAction(reason, action) and leaves any RemoteException for the caller to
 * handle.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Delivers one group event (onGroupAction) to a listener.
 */
final class NotifyGroupActionEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int reason;
    final int action;

    NotifyGroupActionEvent(GroupEventBroadcaster broadcaster, int reason, int action) {
        owner = broadcaster;
        this.reason = reason;
        this.action = action;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupAction(reason, action);
    }
}
