/*
 * Declares the client-facing connection API as a Binder interface: configuration setters,
 * login-state queries, listener registration and getters for the sub-services. It also holds a
 * Stub base class that an implementation extends. A Stub registers itself under DESCRIPTOR when it
 * is constructed, and asInterface later finds it again through queryLocalInterface. The interface
 * object and its binder are therefore one and the same instance.
 */
package com.yuntongxun.ecsdk.core.connection;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.service.CallService;
import com.yuntongxun.ecsdk.core.service.ConferenceService;
import com.yuntongxun.ecsdk.core.service.ConferenceCallback;
import com.yuntongxun.ecsdk.core.service.ContactService;
import com.yuntongxun.ecsdk.core.service.DownloadService;
import com.yuntongxun.ecsdk.core.service.GroupManager;
import com.yuntongxun.ecsdk.core.service.ICallService;
import com.yuntongxun.ecsdk.core.service.ICooperateService;
import com.yuntongxun.ecsdk.core.service.ISubService;
import com.yuntongxun.ecsdk.core.service.RecordService;
import com.yuntongxun.ecsdk.core.service.VoIPService;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;

/**
 * The connection service as the client side sees it: login, logout, connection settings and the
 * sub-services. Only used inside this process, so the Stub hands out the object itself.
 */
public interface IDispatcher extends IInterface {

    int setHttpsPort(int first, int second, int third);
    int setInternalDns(int mode, String dns, int port, boolean isBalanceHttps);
    int setNetworkProxy(String host, int port, int type, String userName, String password, int mode);
    int enableSecureTransport(boolean first, boolean second, boolean third);
    String queryErrorDescribe(int errorCode);
    String setPersonInfo(PersonInfo info);
    String setMuteNotify(String sessionId, int mute);
    String getTokenFor(String sessionId, boolean disturb);
    String joinStrings(String[] userIds);
    void setPair(int timeout, int count);
    void setNotifyOptions(ECNotifyOptions options);
    void addListener(ConnectionListener listener);
    void putValue(String keyName, String attrs);
    void setEnabled(boolean isEnabled);
    void setModeWithLevel(boolean isEnabled, int level);
    boolean isReady();
    boolean authenticate(YuntxAuthParameters parameters);
    String getVersion();
    void setState(int stateFlag);
    void setRange(int reportPeriod, int reportTimes);
    void removeListener(ConnectionListener listener);
    void sendOneWay(String mode);
    void setDebug(boolean isDebug);
    int toggleMode(boolean isEnabled);
    ISubService getSubService();
    String getNameById(int state);
    void setServerAddress(String serverUrl);
    ConferenceService getChannelService();
    String getDescByIndex(int serviceType);
    void registerKey(String key);
    void setFlag(boolean toBackground);
    VoIPService getMediaService();
    String getCachedValue(String request);
    void setMode(int timeout);
    RecordService getRecordService();
    String getLocalConfig(String presenceType);
    void setLevel(int time);
    ICallService getCallService();
    void setUserAgent(String ua);
    ContactService getConferenceService();
    boolean hasFeature(String key);
    GroupManager getStatusService();
    ICooperateService getCooperateService();
    CallService getSessionService();
    DownloadService getDataService();
    ConferenceCallback getAccountService();
    String getSessionId();
    boolean isConnected();
    boolean isRunning();
    boolean isLogged();
    boolean isActive();
    boolean isInitialized();
    void release();
    String getToken();
    String getServerUrl();

    /**
     * Implementations extend this class and supply every IDispatcher method; the Binder base
     * provides the local-interface registry that asInterface queries.
     */
    abstract class Stub extends Binder implements IDispatcher {
        /**
         * This is the key under which the Stub attaches itself; asInterface must query with the
         * same string, or every lookup returns null.
         */
        static final String DESCRIPTOR = "com.yuntongxun.ecsdk.core.connection.IDispatcher";

        public Stub() {
            // Registers this object as the local interface for DESCRIPTOR, which is what lets
            // asInterface return it from its binder.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. So does a binder whose local interface is missing or is not an
         * IDispatcher, because no proxy is built for a binder from another process.
         */
        public static IDispatcher asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test is also false for a null from queryLocalInterface, so no
            // separate null check is needed.
            return local instanceof IDispatcher ? (IDispatcher) local : null;
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own binder, so the IInterface view and the Binder view are one
            // object.
            return this;
        }
    }
}
