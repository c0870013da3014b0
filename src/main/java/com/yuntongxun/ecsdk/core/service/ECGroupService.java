/*
 * Keeps one shared ECGroupService in a static field, together with the GroupCallbackListener set
 * that group events are broadcast to, one GroupEventNotifier per event.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.log.ECLogger;

/**
 * The group service: holds the registered group listeners that group events are broadcast to.
 */
public class ECGroupService {

    static final String TAG = ECLogger.tagFor(ECGroupService.class);

    /** Replays one group event on a listener. */
    interface GroupEventNotifier {
        void dispatch(GroupCallbackListener listener) throws RemoteException;
    }

    static ECGroupService instance;

    /**
     * A RemoteCallbackList, so each broadcast goes through beginBroadcast and finishBroadcast.
     */
    final RemoteCallbackList<GroupCallbackListener> callbacks = new RemoteCallbackList<GroupCallbackListener>();
}
