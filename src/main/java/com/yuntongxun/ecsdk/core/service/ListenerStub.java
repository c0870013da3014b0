/*
 * Base for chat callbacks whose broadcast hands every callback registered on
 * ChatServiceStub.instance to a dispatcher.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Chat callback that replays each report on every callback registered with the chat service.
 */
abstract class ListenerStub extends IChatServiceCallback.Stub {

    final void broadcast(ChatServiceStub.CallbackDispatcher dispatcher) {
        ChatServiceStub stub = ChatServiceStub.instance;
        // No stub instance yet means nowhere to deliver, so the report is dropped.
        if (stub == null) {
            return;
        }
        RemoteCallbackList<IChatServiceCallback> list = stub.callbacks;
        int n = list.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    dispatcher.dispatch(list.getBroadcastItem(i));
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            // This is in finally so the list is released even when a dispatcher throws an
            // unchecked exception; otherwise the next beginBroadcast would fail.
            list.finishBroadcast();
        }
    }
}
