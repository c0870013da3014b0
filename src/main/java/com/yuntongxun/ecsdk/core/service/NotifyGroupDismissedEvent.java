/*
 * Holds one dismissal report, errorCode and type, fixed at construction. Each dispatch calls
 * onGroupDismissed(errorCode, type) on the listener it is given, so all listeners see the same
 * pair, and RemoteException propagates.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Delivers one group event (onGroupDismissed) to a listener.
 */
final class NotifyGroupDismissedEvent implements ECGroupService.GroupEventNotifier {

    final GroupEventBroadcaster owner;
    final int errorCode;
    final int type;

    NotifyGroupDismissedEvent(GroupEventBroadcaster broadcaster, int errorCode, int type) {
        owner = broadcaster;
        this.errorCode = errorCode;
        this.type = type;
    }

    @Override
    public final void dispatch(GroupCallbackListener listener) throws RemoteException {
        listener.onGroupDismissed(errorCode, type);
    }
}
