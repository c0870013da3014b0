/*
 * Callback contract for chat-service reports. Every method except onIntPair starts with the serial
 * number that ties the report to its request. ListenerStub extends the Stub so that each report
 * can be replayed on all callbacks registered with ChatServiceStub.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives the chat service's send reports, file progress and recording results. Used within this
 * process only.
 */
public interface IChatServiceCallback extends IInterface {

    void onRecordStopped(int serialNumber) throws RemoteException;

    void onFileSyncResult(int serialNumber, boolean upload, int offset, int result, String fileId, String desc)
            throws RemoteException;

    void onSendStatus(int serialNumber, int status) throws RemoteException;

    void onNotifyCode(int serialNumber, int code) throws RemoteException;

    void onNotifyResult(int serialNumber, int code, String report) throws RemoteException;

    void onNotifyStatus(int serialNumber, int status) throws RemoteException;

    void onNotifyData(int serialNumber, int code, String report) throws RemoteException;

    void onNotifyMessage(int serialNumber, String report) throws RemoteException;

    void onControllerResult(int serialNumber, int cmd, String first, String second) throws RemoteException;

    void onByteProgress(int serialNumber, int totalByte, int progressByte) throws RemoteException;

    /**
     * Unlike the other methods, this one carries no serial number, only two ints.
     */
    void onIntPair(int first, int second) throws RemoteException;

    abstract class Stub extends Binder implements IChatServiceCallback {

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface return this object, and
            // asBinder returns it too, so in-process calls are never marshalled.
            attachInterface(this, "com.yuntongxun.ecsdk.core.service.IChatServiceCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
