/*
 * The connection layer uses this callback contract to hand login-time state and incoming messages
 * to a receiver. Every method may throw RemoteException, so callers must be ready for the receiver
 * to fail as a remote call would.
 */
package com.yuntongxun.ecsdk.core.connection;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.NoticeEntry;

import java.util.List;

/**
 * Receives what the connection pushes after login: versions, offline counts, messages and
 * notices. A boolean result tells whether the listener took the message.
 */
public interface ConnectionListener {

    /**
     * This is the only method that asks rather than reports: the connection side reads the
     * receiver's own offline count through it.
     */
    int getOfflineMessageCount() throws RemoteException;

    void onPersonVersion(int version) throws RemoteException;

    void onOfflineMessageCount(int count) throws RemoteException;

    void onSoftVersionUpdate(String serverCode) throws RemoteException;

    boolean onReceiveMessage(ECMessage message) throws RemoteException;

    boolean onReceiveOfflineMessage(ECMessage message) throws RemoteException;

    void onReceiveMessageNotify(NoticeEntry notice) throws RemoteException;

    void onReceiveGroupNotice(NoticeEntry notice) throws RemoteException;

    boolean onReceiveHistoryMessages(List<ECMessage> messages) throws RemoteException;

    void onReceiveOfflineMessageCompletion() throws RemoteException;
}
