/*
 * Camera-control contract that the capture side calls back into, with a Binder Stub for in-process
 * use. queryRemoteBool is the one method that receives a list of AndroidVideoCaptureDevice,
 * together with an int id, a long width and a session string.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.voip.AndroidVideoCaptureDevice;

import java.util.List;

/**
 * The client side's camera control as the capture service calls it. Used within this process only.
 */
public interface RemoteCallback extends IInterface {

    int queryRemoteInt3(int first, int second, int third) throws RemoteException;

    int getRemoteInt() throws RemoteException;

    void setRemoteIntProxy(int value) throws RemoteException;

    boolean queryRemoteBool(int id, long width, String session, List<AndroidVideoCaptureDevice> devList)
            throws RemoteException;

    void releaseRemoteProxy() throws RemoteException;

    void stopRemoteProxy() throws RemoteException;

    abstract class Stub extends Binder implements RemoteCallback {

        public Stub() {
            // Registering under the descriptor makes queryLocalInterface return this object, so
            // calls skip marshalling.
            attachInterface(this, "com.yuntongxun.ecsdk.core.service.RemoteCallback");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
