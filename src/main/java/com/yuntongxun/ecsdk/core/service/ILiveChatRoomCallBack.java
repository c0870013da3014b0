/*
 * Binder interface for live chat room callbacks, with a Stub for the receiving side and a Proxy
 * for the calling side. Proxy writes the interface descriptor token and then each argument in a
 * fixed order, sends them under a numeric transaction code, and rethrows any exception the remote
 * side reported. Stub.onTransact checks the token, reads the arguments back in the same order,
 * calls the matching method and writes an empty exception header. asInterface hands back the local
 * object when the binder lives in this process and wraps the binder in a Proxy otherwise. Both
 * sides must agree on every code and on argument order, or calls reach the wrong method or read
 * shifted values.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method is a blocking Binder call when used through Proxy, so each declares RemoteException
 * for transport failures.
 */
public interface ILiveChatRoomCallBack extends IInterface {
    void onCommandResult(int serialNumber, int result) throws RemoteException;

    void onCommandResultData(int serialNumber, int result, String payload) throws RemoteException;

    void onMessage(String message) throws RemoteException;

    void onProgress(int serialNumber, int progress) throws RemoteException;

    void onProgressData(int serialNumber, int progress, String payload) throws RemoteException;

    /**
     * The parameter name numer is kept as it stands; the connection state is the second int on the
     * wire.
     */
    void onReceive(int numer, int connState) throws RemoteException;

    /**
     * Cause comes before serial here and in onSendSuccess, the reverse of the serial-first order
     * used by onCommandResult and similar methods; Proxy and Stub both follow this order.
     */
    void onSendFailed(int cause, int serial) throws RemoteException;

    void onSendSuccess(int cause, int serial) throws RemoteException;

    void onStatus(int serialNumber, int status) throws RemoteException;

    void onStatusData(int serialNumber, int status, String payload) throws RemoteException;

    /**
     * errorCode is written and read before serialNumber.
     */
    void onSyncFinished(int errorCode, int serialNumber) throws RemoteException;

    abstract class Stub extends Binder implements ILiveChatRoomCallBack {
        /**
         * attachInterface stores this object under the descriptor, which is what lets
         * queryLocalInterface find it for callers in the same process.
         */
        public Stub() {
            attachInterface(this,
                    "com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
        }

        /**
         * A null binder gives null. A binder whose local interface is an ILiveChatRoomCallBack is
         * returned directly, so calls skip parceling. Any other binder is treated as remote and
         * wrapped in a Proxy.
         */
        public static ILiveChatRoomCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            IInterface iin = obj
                    .queryLocalInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
            if (iin != null && iin instanceof ILiveChatRoomCallBack) {
                return ((ILiveChatRoomCallBack) iin);
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case calls enforceInterface first, which throws SecurityException if the caller's
         * token does not match the descriptor. The arguments are then read in the exact order the
         * Proxy wrote them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
            // Standard descriptor query: the reply carries the interface name, and the transaction
            // is reported as handled.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                return true;

            case TRANSACTION_onCommandResult:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                // The serial is read before the result, matching the two writeInt calls in
                // Proxy.onCommandResult.
                int commandSerial = data.readInt();
                int commandResult = data.readInt();
                onCommandResult(commandSerial, commandResult);
                reply.writeNoException();
                return true;

            case TRANSACTION_onCommandResultData:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                int dataCommandSerial = data.readInt();
                int dataCommandResult = data.readInt();
                // The payload is the third value in the parcel; a null string written by the
                // sender reads back as null.
                String commandPayload = data.readString();
                onCommandResultData(dataCommandSerial, dataCommandResult, commandPayload);
                reply.writeNoException();
                return true;

            case TRANSACTION_onProgressData:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                int dataProgressSerial = data.readInt();
                int dataProgress = data.readInt();
                String progressPayload = data.readString();
                onProgressData(dataProgressSerial, dataProgress, progressPayload);
                reply.writeNoException();
                return true;

            case TRANSACTION_onProgress:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                int progressSerial = data.readInt();
                int progress = data.readInt();
                onProgress(progressSerial, progress);
                reply.writeNoException();
                return true;

            // Code 5 is onStatusData and code 6 is onStatus; codes are fixed numbers, not
            // positions in the declaration, so reordering methods does not change them.
            case TRANSACTION_onStatusData:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                int dataStatusSerial = data.readInt();
                int dataStatus = data.readInt();
                String statusPayload = data.readString();
                onStatusData(dataStatusSerial, dataStatus, statusPayload);
                reply.writeNoException();
                return true;

            case TRANSACTION_onStatus:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                int statusSerial = data.readInt();
                int status = data.readInt();
                onStatus(statusSerial, status);
                reply.writeNoException();
                return true;

            case TRANSACTION_onSyncFinished:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                // The error code is read before the serial, the opposite of the serial-first
                // layout of the status and progress transactions.
                int syncErrorCode = data.readInt();
                int syncSerial = data.readInt();
                onSyncFinished(syncErrorCode, syncSerial);
                reply.writeNoException();
                return true;

            case TRANSACTION_onSendFailed:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                // Cause is read before serial, matching Proxy.onSendFailed.
                int failedCause = data.readInt();
                int failedSerial = data.readInt();
                onSendFailed(failedCause, failedSerial);
                reply.writeNoException();
                return true;

            case TRANSACTION_onSendSuccess:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                int successCause = data.readInt();
                int successSerial = data.readInt();
                onSendSuccess(successCause, successSerial);
                reply.writeNoException();
                return true;

            case TRANSACTION_onReceive:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                int receiveNumber = data.readInt();
                int receiveConnState = data.readInt();
                onReceive(receiveNumber, receiveConnState);
                reply.writeNoException();
                return true;

            case TRANSACTION_onMessage:
                data.enforceInterface("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                // The only transaction whose sole argument is a string, sent under code 11.
                String message = data.readString();
                onMessage(message);
                reply.writeNoException();
                return true;
            }
            // Codes not handled above go to Binder's default handling, which covers the standard
            // system codes and returns false for anything else.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Transaction codes 1 to 11 are each used once; Proxy sends and Stub receives by these
         * values, so changing one on only one side routes calls to the wrong method.
         */
        private static final int TRANSACTION_onCommandResult = 1;

        private static final int TRANSACTION_onCommandResultData = 2;

        /**
         * onMessage uses the highest code, 11, even though it is declared third.
         */
        private static final int TRANSACTION_onMessage = 11;

        private static final int TRANSACTION_onProgress = 3;

        private static final int TRANSACTION_onProgressData = 4;

        private static final int TRANSACTION_onStatus = 6;

        private static final int TRANSACTION_onStatusData = 5;

        private static final int TRANSACTION_onSyncFinished = 7;
        private static final int TRANSACTION_onSendFailed = 8;
        private static final int TRANSACTION_onSendSuccess = 9;
        private static final int TRANSACTION_onReceive = 10;

        /**
         * Client-side wrapper around a remote binder. Each call marshals its arguments and blocks
         * until the remote method returns or throws.
         */
        private static final class Proxy implements ILiveChatRoomCallBack {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final void onCommandResult(int serialNumber, int result)
                    throws RemoteException {
                // Both parcels come from the system pool and are recycled in the finally block, so
                // they are returned even if transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    // The token must come first, since the receiving Stub checks it with
                    // enforceInterface before reading any arguments.
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    data.writeInt(serialNumber);
                    data.writeInt(result);
                    // Flag 0 makes a synchronous call, so this thread waits for the remote
                    // onTransact to finish.
                    remote.transact(
                            TRANSACTION_onCommandResult, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply; a normal return
                    // means the reply held an empty exception header.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onCommandResultData(int serialNumber, int result, String payload)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    data.writeInt(serialNumber);
                    data.writeInt(result);
                    // The payload is written after both ints, the position where Stub reads it
                    // with readString.
                    data.writeString(payload);
                    remote.transact(
                            TRANSACTION_onCommandResultData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onMessage(String message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    data.writeString(message);
                    remote.transact(
                            TRANSACTION_onMessage, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the wrapped remote binder, not this object, so that asInterface on another
             * side can wrap it again.
             */
            public final IBinder asBinder() {
                return remote;
            }

            public final void onProgress(int serialNumber, int progress)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    data.writeInt(serialNumber);
                    data.writeInt(progress);
                    remote.transact(
                            TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onProgressData(int serialNumber, int progress, String payload)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    data.writeInt(serialNumber);
                    // The progress value follows the serial and precedes the payload, matching the
                    // read order in the TRANSACTION_onProgressData case.
                    data.writeInt(progress);
                    data.writeString(payload);
                    remote.transact(
                            TRANSACTION_onProgressData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onStatus(int serialNumber, int status)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    data.writeInt(serialNumber);
                    data.writeInt(status);
                    remote.transact(
                            TRANSACTION_onStatus, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final void onStatusData(int serialNumber, int status, String payload)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    data.writeInt(serialNumber);
                    // The status int sits between serial and payload; Stub dispatches this under
                    // code 5.
                    data.writeInt(status);
                    data.writeString(payload);
                    remote.transact(
                            TRANSACTION_onStatusData, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onSyncFinished(int errorCode, int serialNumber) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    // errorCode goes first on the wire, matching the Stub's read of syncErrorCode
                    // before syncSerial.
                    data.writeInt(errorCode);
                    data.writeInt(serialNumber);
                    remote.transact(TRANSACTION_onSyncFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSendFailed(int cause, int serial) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    // The cause is written before the serial, the same order Stub uses when it
                    // reads failedCause and then failedSerial.
                    data.writeInt(cause);
                    data.writeInt(serial);
                    remote.transact(TRANSACTION_onSendFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSendSuccess(int cause, int serial) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    // The layout is the same as onSendFailed, cause then serial, but it is sent
                    // under code 9 instead of 8.
                    data.writeInt(cause);
                    data.writeInt(serial);
                    remote.transact(TRANSACTION_onSendSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onReceive(int numer, int connState) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.yuntongxun.ecsdk.core.service.ILiveChatRoomCallBack");
                    // The number and the connection state are written as two ints under code 10,
                    // read back in this order by the TRANSACTION_onReceive case.
                    data.writeInt(numer);
                    data.writeInt(connState);
                    remote.transact(TRANSACTION_onReceive, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }                
            }
        };

    }
}
