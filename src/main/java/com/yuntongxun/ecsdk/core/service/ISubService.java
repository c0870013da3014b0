/*
 * Chat sub-service contract. It covers string-returning queries and message formatting, voice
 * recording start and stop with isRecording, device reporting, and registration of the
 * IChatServiceCallback listeners that receive the resulting reports. The two default methods let
 * implementers skip onConnected and getDescByIndex.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.Parameters;

/**
 * The chat sub-service: message requests, voice recording and sound processing. Used within this
 * process only, so the Stub hands out the object itself.
 */
public interface ISubService extends IInterface {

    String formatMessage(ECMessage msg);

    String startSoundTouch(Parameters params);

    String queryByName(String name);

    String queryByNameAndInt(String name, int id);

    String queryByNames(String name1, String name2);

    String queryByNamesAndInt(String str1, String str2, int id);

    String queryByNameAndFlag(String str1, boolean flag);

    String queryMessageWithFlag(boolean flag, ECMessage msg);

    void setMode(int mode);

    String queryById(int id);

    String startVoiceRecording(String fileName);

    void registerCallback(IChatServiceCallback callback);

    void unregisterCallback(IChatServiceCallback callback);

    boolean isRecording();

    /**
     * The only abstract method here declared to throw RemoteException, so callers must catch it or
     * pass it on.
     */
    void stopVoiceRecording() throws RemoteException;

    String getInfo();

    String getDeviceInfo();

    void reportDevice(String manufacturer, String product, String model, String display, String baseVersion,
                      String cpuAbi, int sdk, int release);

    /** The connection is up. */
    default void onConnected() {
    }

    /** Description of a sub-service by its type index; none are described. */
    default String getDescByIndex(int serviceType) {
        // Every serviceType, unknown ones included, gets this same value unless an implementer
        // overrides the method.
        return "";
    }

    abstract class Stub extends Binder implements ISubService {

        public Stub() {
            // Registering under the descriptor makes queryLocalInterface return this object
            // itself.
            attachInterface(this, "com.yuntongxun.ecsdk.core.service.ISubService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
