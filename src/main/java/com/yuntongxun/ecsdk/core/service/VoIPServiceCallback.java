/*
 * Defines the calls the VoIP service makes back to its client: call state changes, call byte
 * traffic, and byte actions and events for a call. The nested Stub tags each implementation with
 * its descriptor, so asInterface can find the same object again from its binder.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.InnerCallBytes;
import com.yuntongxun.ecsdk.core.setup.CallEvents;

/**
 * What the VoIP service reports back to the client side. Used within this process only, so the
 * Stub hands out the object itself.
 */
public interface VoIPServiceCallback extends IInterface {

    void onCallEvents(CallEvents callEvents) throws RemoteException;

    void onCallBytes(boolean send, InnerCallBytes callBytes) throws RemoteException;

    void onBytesAction(String callId, byte[] data) throws RemoteException;

    void onBytesEvent(String callId, byte[] data) throws RemoteException;

    abstract class Stub extends Binder implements VoIPServiceCallback {
        static final String DESCRIPTOR = "com.yuntongxun.ecsdk.core.service.VoIPServiceCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on its own binder
            // returns it.
            attachInterface(this, DESCRIPTOR);
        }

        public static VoIPServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder whose owner attached no VoIPServiceCallback under this descriptor gives
            // null here, for example a proxy to another process.
            return local instanceof VoIPServiceCallback ? (VoIPServiceCallback) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
