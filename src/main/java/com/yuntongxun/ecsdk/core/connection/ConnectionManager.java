/*
 * Runs the SDK's connection lifecycle: logging an account in, pointing the native layer at
 * servers, connecting, handling native auth and logout events, and forwarding settings and queries
 * to native or context objects. authenticate and autoConnect start an AccountSession whose
 * callback runs initNativeServer, then call startConnect, which reaches the server through
 * connectToServer; the native auth result returns through onAuthEvent and ends in onConnectSuccess
 * or notifyDisconnect. The shared connecting flag blocks overlapping connects until one of those
 * two clears it. Logout runs at once through handleLogout, or is deferred 60 seconds on the
 * scheduler, and onLogoutResult cancels that pending run.
 */
package com.yuntongxun.ecsdk.core.connection;

import android.app.PendingIntent;
import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECNotifyOptions;
import com.yuntongxun.ecsdk.ECPresenceType;
import com.yuntongxun.ecsdk.Logger;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.booter.Alarm;
import com.yuntongxun.ecsdk.booter.AppBooter;
import com.yuntongxun.ecsdk.booter.CCPReceivers;
import com.yuntongxun.ecsdk.core.CallResult;
import com.yuntongxun.ecsdk.core.CoreController;
import com.yuntongxun.ecsdk.core.ECCallbackListener;
import com.yuntongxun.ecsdk.core.KeyValueStore;
import com.yuntongxun.ecsdk.core.RequestProcessor;
import com.yuntongxun.ecsdk.core.dispatch.EventBroker;
import com.yuntongxun.ecsdk.core.dispatch.NotifyController;
import com.yuntongxun.ecsdk.core.jni.ConnectorInfo;
import com.yuntongxun.ecsdk.core.jni.IMNativeInterface;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.log.TraceFlagManager;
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
import com.yuntongxun.ecsdk.core.setup.AccountSession;
import com.yuntongxun.ecsdk.core.setup.DeviceSetupHelper;
import com.yuntongxun.ecsdk.core.setup.NotifyOptionsManager;
import com.yuntongxun.ecsdk.core.setup.SetupStatus;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;
import com.yuntongxun.ecsdk.core.storage.AccountStorage;
import com.yuntongxun.ecsdk.core.storage.CallbackRegistry;
import com.yuntongxun.ecsdk.core.storage.StorageManager;
import com.yuntongxun.ecsdk.core.util.MainLooperHandler;
import com.yuntongxun.ecsdk.core.util.NetworkUtils;
import com.yuntongxun.ecsdk.core.util.SettingsStore;
import com.yuntongxun.ecsdk.core.util.StringUtils2;
import com.yuntongxun.ecsdk.exception.ECClientException;

import java.io.File;
import java.util.Locale;

public class ConnectionManager extends IDispatcher.Stub implements RequestProcessor.CallbackListener {

    static final String TAG = ECLogger.tagFor(ConnectionManager.class);

    /**
     * Posts and cancels logoutTask and autoConnectTask; releaseReferences sets it to null, after
     * which every post and cancel in this class is skipped.
     */
    private MainLooperHandler scheduler;
    /**
     * Set when startConnect commits to a native connect and cleared by onConnectSuccess or
     * notifyDisconnect; while set, further startConnect calls return true without connecting
     * again.
     */
    private boolean connecting = false;
    /**
     * A non-null exception makes isReady false and getVersion return its localized message;
     * releaseReferences clears it.
     */
    protected Exception lastException;
    /**
     * Only checked for null in this class: putValue and setEnabled do nothing while it is unset,
     * and isReady requires it.
     */
    protected CoreController coreController;
    /**
     * Stored by onAuthEvent even when auth fails; while null, setPersonInfo and getCachedValue
     * return error 170003 and setServerAddress and registerKey do nothing, since the
     * RequestProcessor calls are static and this field acts only as a gate.
     */
    protected RequestProcessor requestProcessor;
    /**
     * Latest connector parsed in onAuthEvent; startConnect's already-online branch passes it to
     * onConnectSuccess, so it is null there if no auth event has set it yet.
     */
    protected ConnectorInfo connector;
    /**
     * True after construction; the first connectToServer call resets the stored client id and
     * clears this flag, and onAuthEvent also clears it.
     */
    protected boolean firstConnect = false;

    /**
     * Deferred logout that sendOneWay posts 60 seconds after a native disconnect returns 0;
     * onLogoutResult, handleLogout and releaseReferences cancel it.
     */
    private final Runnable logoutTask = new LogoutTask(this);

    /**
     * 根据设置调整服务器地址
     */
    public static void initNativeServer() {
        ECLogger.debug(TAG, "initNativeServer begin =" + AccountSession.isUserMode());

        // PRODUCE is kept only when the sandbox flag, user mode and the non-production check are
        // all false; any one of them switches to SANDBOX.
        CoreController.CoreServerType type = CoreController.CoreServerType.PRODUCE;
        if (SdkContext.isSandbox() || AccountSession.isUserMode() || !AccountSession.isProductionServer()) {
            type = CoreController.CoreServerType.SANDBOX;
        }

        // User mode loads a server list file through setNewServerAddress; otherwise the DNS
        // settings in setDnsServerAddress decide the host.
        if (AccountSession.isUserMode()) {
            ECLogger.debug(TAG, "initNativeServer inUserMode ");
            ConnectionManager.setNewServerAddress(type);
        } else {
            ECLogger.debug(TAG, "initNativeServer not inUserMode");
            setDnsServerAddress(type);
        }

        ECLogger.debug(TAG, "initNativeServer end ");
    }

    /**
     * Clears the session and account storage, then sets the app booter's boot flag to enabled;
     * both logout paths call it only when the session was ready.
     */
    private static void cleanupAfterLogout() {
        AccountSession.clearSession();

        StorageManager.resetAccountStorage();

        Context context = SdkContext.getContext();
        AppBooter.setBootEnabled(context, true);
    }

    /**
     * Starts with firstConnect true and clears any connection listener held in SdkContext.
     */
    public ConnectionManager(MainLooperHandler scheduler) {
        this.scheduler = scheduler;
        this.firstConnect = true;
        SdkContext.setConnectionListener((ConnectionListener)null);
    }

    /**
     * Refreshes network state and notify options, and initializes the SDK if setup is running,
     * before any check. Returns true when already online, when a connect is already in flight, or
     * when the native connect call succeeds; false only when connectToServer reports a failure.
     */
    private boolean startConnect() {
        NetworkUtils.refreshNetworkState(SdkContext.getContext());

        NotifyOptionsManager.load();

        if (SetupStatus.isRunning()) {
            SdkContext.getInitializer().initialize();
        }

        // Already online: report success again with the stored connector instead of calling the
        // native connect.
        if (SdkContext.isOnline()) {
            ECLogger.verbose(TAG, "sdk isOnline ,then ignore connect request .");
            onConnectSuccess(connector);
            return true;
        }

        if (connecting) {
            ECLogger.debug(TAG, "is auto connecting");
            return true;
        }

        // Set before the native call so a repeated request hits the check above; onConnectSuccess
        // or notifyDisconnect clear it.
        connecting = true;

        TraceFlagManager.enableFromConfig();

        return connectToServer();
    }

    /**
     * Gathers credentials and device data from AccountSession and the helpers and passes them to
     * the native connect. Only the immediate native result is checked: a failed result goes to
     * notifyDisconnect with its code and an empty message and returns false.
     */
    private boolean connectToServer() {
        String clientId;
        // Only the first connect of this manager resets the stored client id to empty; later
        // connects keep whatever client id the session holds.
        if (firstConnect) {
            clientId = "";
            AccountSession.setClientId(clientId);
            firstConnect = false;
        }

        String userId = AccountSession.getUserId();
        String token = AccountSession.getToken();
        String softVer = AccountSession.getAppKey();
        String clientVersion = AccountSession.getClientVersion();
        String deviceId = DeviceSetupHelper.getDeviceId();
        int netType = NetworkUtils.getNetType(SdkContext.getContext());
        int level = AccountSession.getMode();
        int authType = AccountSession.getAuthType().getAuthTypeValue();
        // Null package or locale names become empty strings before the native call.
        String packageName = StringUtils2.nullToEmpty(SdkContext.getPackageName());
        String localeName = StringUtils2.nullToEmpty(Locale.getDefault().toString());
        int type = DeviceSetupHelper.getConnectType();

        ECLogger.debug(TAG, "connect to server by type = " + type);
        String ret = NativeInterface.connectToCCP(userId, token, softVer, type, deviceId, netType, level, authType
                , clientVersion, packageName, localeName, StringUtils2.getSystemInfo());

        // The token is logged as "***"; the other values are logged as they are.
        ECLogger.debug(TAG, "[connectToCCP] Result : %s" +
                " ,userId: %s , token %s , appKey %s , device_id %s , netType %d , mode %d , authTypeValue %d ,packageName %s" , ret, userId
                , "***", softVer, deviceId, netType, level, authType, packageName);

        CallResult result = CallResult.parse(ret);
        if (!result.isSuccess()) {
            notifyDisconnect(result.getCode(), "");
            return false;
        }
        return true;
    }

    /**
     * The override counts as on only when the stored ENABLE value is exactly 1; a missing value
     * defaults to 0, which is off.
     */
    private static boolean isDnsEnabled() {
        int isDns = (Integer) SettingsStore.get(SdkContext.getContext(), "ENABLE", Integer.valueOf(0));
        return isDns == 1;
    }

    /**
     * Executes the request through RequestProcessor and returns the parsed result serialized
     * again. A callback entry keyed by that result is registered when a listener is given, or in
     * debug mode even with a null listener; so calls from getCachedValue, which passes null, are
     * registered only in debug mode.
     */
    public static String processRequest(String event, final ConnectListener listener) {
        String ret = RequestProcessor.execute(event);
        CallResult result = CallResult.parse(ret);
        if (SdkContext.debug || listener != null) {
            CallbackRegistry.CallbackEntry callbackEntry = new CallbackRegistry.CallbackEntry(event, listener);
            CallbackRegistry.putCallback(result, callbackEntry);
        }
        return result.toResultString();
    }

    /**
     * Clears connecting and marks the device offline before notifying, so a callback that
     * reconnects sees a clean state; code 100 is logged at info level and any other code as an
     * error. A RemoteException from the callback is logged and not rethrown.
     */
    private void notifyDisconnect(int ret, String s) {
        connecting = false;

        SdkContext.setDeviceState(ECDevice.ECDeviceState.OFFLINE);

        if (ret == 100) {
            ECLogger.info(TAG, "Registering cloud communications server [100]");
        } else {
            ECLogger.error(TAG, "register error: " + ret);
        }

        if (SdkContext.hasCallback()) {
            try {
                SdkContext.getCallback().onDisconnect(ret, s);
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException on call notifyDisConnect");
            }
        }
    }

    /**
     * User-mode setup: sets internal DNS with mode 0, an empty host and port 9060, then hands the
     * native layer the path of the sdk_server_config file under the account storage root. The
     * server type is passed by ordinal, so reordering the CoreServerType constants changes what
     * the native side receives.
     */
    private static void setNewServerAddress(CoreController.CoreServerType type) {
        ECLogger.debug(TAG, "setNewServerAddress ");
        StorageManager.getAccountStorage();
        String pathName =  new File(AccountStorage.ensureRootDir(), "sdk_server_config").getAbsolutePath();
        int sdkVersion = 5005001;
        NativeInterface.setInternalDNS(0, "", 9060);
        int ret = NativeInterface.setServerArr(StringUtils2.nullToEmpty(pathName), sdkVersion, type.ordinal());
        ECLogger.debug(TAG, "[setNewServerAddress] ret : %d ," +
                "pathName: %s ,sdkVersion %s ,type %s", ret, pathName, "5.5.3", type);
    }

    /**
     * Clears connecting, marks the device online, tells the remote callback it is ready and
     * forwards the connector version, then notifies the sub service if one exists. From
     * startConnect's already-online branch the connector can still be null.
     */
    private void onConnectSuccess(ConnectorInfo connector) {
        connecting = false;

        ECLogger.debug(TAG, "[onConnect] connect success by userId : %s", AccountSession.getUserId());

        SdkContext.setDeviceState(ECDevice.ECDeviceState.ONLINE);

        ECLogger.debug(TAG, "checkSelfApp notifyConnect");
        if (SdkContext.hasCallback()) {
            ECLogger.debug(TAG, "checkSelfApp notifyConnect avaiable");
            try {
                SdkContext.getCallback().isReady();
                NotifyController.notifyConnectorVersion(connector);
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException on call notifyConnect");
            }
        }

        if (SdkContext.getSubService() != null) {
            SdkContext.getSubService().onConnected();
        }
    }

    /**
     * Non-user-mode setup: sets the SDK version, then for PRODUCE uses the stored override from
     * setInternalDns when ENABLE is 1 or a built-in production host otherwise; SANDBOX always uses
     * a built-in sandbox host. Both built-in hosts use mode 2 and port 8999.
     */
    private static void setDnsServerAddress(CoreController.CoreServerType serverType) {
        ECLogger.debug(TAG, "setDNSServerAddress ");
        StorageManager.getAccountStorage();
        int sdkVersion = 5005001;
        NativeInterface.setSdkVersion(sdkVersion);
        if (serverType == CoreController.CoreServerType.PRODUCE) {
            if (isDnsEnabled()) {
                String dns = (String) SettingsStore.get(SdkContext.getContext(), "IP", "");
                int port = (Integer) SettingsStore.get(SdkContext.getContext(), "PORT", Integer.valueOf(0));
                int isBalanceHttps = (Integer) SettingsStore.get(SdkContext.getContext(), "MODE", Integer.valueOf(0));
                NativeInterface.setInternalDNS(isBalanceHttps, dns, port);
                ECLogger.debug(TAG, "getpara dns = " + dns + ",port = " + port + ",mode = " + isBalanceHttps);
            } else {
                NativeInterface.setInternalDNS(2, "lb.msg-gateway.example", 8999);
            }
        } else {
            NativeInterface.setInternalDNS(2, "sandbox.msg-gateway.example", 8999);
        }
    }

    @Override
    public final int setHttpsPort(int first, int second, int third) {
        return NativeInterface.setHttpsPort(first, second, third);
    }

    /**
     * Persists the override so later setDnsServerAddress calls for PRODUCE reuse it, then applies
     * it natively right away. The stored MODE is the mode argument; isBalanceHttps goes only to
     * the native call and is not stored. Nothing in this class sets ENABLE back to 0.
     */
    @Override
    public final int setInternalDns(int mode, String dns, int port, boolean isBalanceHttps) {
        ECLogger.debug(TAG, "setInternalDNS1 mode " + mode + " dns " + dns + " port " + port + " isBalanceHttps "
                + isBalanceHttps);
        SettingsStore.put(SdkContext.getContext(), "ENABLE", Integer.valueOf(1));
        SettingsStore.put(SdkContext.getContext(), "IP", dns);
        SettingsStore.put(SdkContext.getContext(), "PORT", Integer.valueOf(port));
        SettingsStore.put(SdkContext.getContext(), "MODE", Integer.valueOf(mode));
        return NativeInterface.setDNS(mode, dns, port, isBalanceHttps);
    }

    @Override
    public final int setNetworkProxy(String host, int port, int type, String userName, String password, int mode) {
        return NativeInterface.setNetworkProxy(host, port, type, userName, password, mode);
    }

    @Override
    public final int enableSecureTransport(boolean first, boolean second, boolean third) {
        return NativeInterface.enableSecureTansport(first, second, third);
    }

    /**
     * Stores the request processor and auth code before any check, so request-gated methods work
     * after this call even when auth fails. If the session is not ready, it disconnects natively
     * and returns null without notifying anyone.
     */
    @Override
    public final ConnectorInfo onAuthEvent(int code, String connectorJson, RequestProcessor requestProcessor) {
        if (!AccountSession.isReady()) {
            NativeInterface.disConnectToCCP();
            return null;
        }
        firstConnect = false;
        this.requestProcessor = requestProcessor;
        SdkContext.authCode = code;
        connector = ConnectorInfo.parse(connectorJson);

        int errorCode = 0;
        String errorMsg = null;
        // Branch order matters: connector state 1 is checked before the code, so code 200 with
        // state 1 still fails with 175004 and the connector's description.
        if (connector != null && connector.state == 1) {
            errorCode = 175004;
            errorMsg = connector.description;
        } else {
            // Any code other than 200 (with state not 1) is passed to notifyDisconnect along with
            // the raw connector JSON as its message.
            if (code != 200) {
                notifyDisconnect(code, connectorJson);
                return null;
            }

            // Code 200 with a parsed connector is the only success path: the session records auth
            // success, the device goes online and the connector is returned.
            if (connector != null) {
                if (AccountSession.isReady()) {
                    AccountSession.onAuthSuccess();
                    onConnectSuccess(connector);
                }
                return connector;
            }

            // Code 200 whose JSON did not parse to a connector falls through to error 559999 with
            // an empty message.
            ECLogger.error(TAG, "[onAuthEvent] auth fail , connector null");
            errorCode = 559999;
            errorMsg = "";
        }

        notifyDisconnect(errorCode, errorMsg);
        return null;
    }

    @Override
    public final String queryErrorDescribe(int errorCode) {
        return NativeInterface.queryErrorDescribe(errorCode);
    }

    @Override
    public final String setPersonInfo(PersonInfo info) {
        // Before the first auth event, or after releaseReferences, this returns error 170003.
        return this.requestProcessor != null ? RequestProcessor.setPersonInfo(info) : CallResult.errorResult(170003);
    }

    @Override
    public final String setMuteNotify(String sessionId, int mute) {
        return IMNativeInterface.setMuteNotify(sessionId, mute);
    }

    @Override
    public final String getTokenFor(String sessionId, boolean disturb) {
        return IMNativeInterface.setDisturb(sessionId, disturb);
    }

    /**
     * An empty user ID array, as judged by StringUtils2.isEmpty, returns error 170012 without a
     * native call; otherwise the native user-state result is returned.
     */
    @Override
    public final String joinStrings(String[] userIds) {
        if (StringUtils2.isEmpty(userIds)) {
            return CallResult.errorResult(170012);
        } else {
            return NativeInterface.getUserState(userIds);
        }
    }

    @Override
    public final void setPair(int timeout, int count) {
        NativeInterface.setKeepAliveTimeout(timeout, count);
    }

    @Override
    public final void setNotifyOptions(ECNotifyOptions options) {
        // Null options are ignored, so NotifyOptionsManager keeps whatever options it had.
        if (options == null) {
            return;
        }

        ECLogger.debug(TAG, "init Notify options.");
        NotifyOptionsManager.setOptions(options);
    }

    public final void setCoreController(CoreController coreController) {
        this.coreController = coreController;
    }

    @Override
    public final void addListener(ConnectionListener listener) {
        SdkContext.setConnectionListener(listener);
    }

    public final void setLastException(Exception exception) {
        this.lastException = exception;
    }

    @Override
    public final void notifyMessage(String message) {
        if (SdkContext.hasCallback()) {
            try {
                SdkContext.getCallback().onMessage(message);
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException ");
            }
        }
    }

    /**
     * Cancels the deferred logout first so logoutTask cannot run a second cleanup. Session cleanup
     * happens only for code 200 with a ready session, but the remote callback gets the result for
     * every code.
     */
    @Override
    public final void onLogoutResult(String message, int code, int reason) {
        if (scheduler != null) {
            scheduler.removeCallbacks(logoutTask);
        }

        if (AccountSession.isReady() && code == 200) {
            ECLogger.debug(TAG, "isReady2 %b", AccountSession.isReady());
            AccountSession.setClientId("");
            SdkContext.setDeviceState(ECDevice.ECDeviceState.OFFLINE);
            ECLogger.info(TAG, "logout account : " + AccountSession.getUserId() + " , isOnline : " + SdkContext.isOnline());
            ConnectionManager.cleanupAfterLogout();
        }

        if (SdkContext.hasCallback()) {
            try {
                SdkContext.getCallback().onLogoutResult(reason, code, message);
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException ");
            }
        }
    }

    @Override
    public final void putValue(String keyName, String attrs) {
        if (coreController == null) {
            ECLogger.debug(TAG, "core controller null");
            return;
        }

        CoreController.putValue(keyName, attrs);
    }

    @Override
    public final void setEnabled(boolean isEnabled) {
        if (coreController == null) {
            ECLogger.debug(TAG, "core controller null");
            return;
        }

        CoreController.setEnabled(isEnabled);
    }

    @Override
    public final void setModeWithLevel(boolean isEnabled, int level) {
        ECLogger.debug(TAG, "setcustomclog isopen =" + isEnabled + ",level = " + level);
        TraceFlagManager.applyCustomTrace(isEnabled, level);
    }

    /**
     * True only after setCoreController has stored a controller and while no exception is
     * recorded.
     */
    @Override
    public final boolean isReady() {
        return hasCoreController() && lastException == null;
    }

    /**
     * Cancels a pending auto-connect so it does not race this explicit login. login receives
     * ConnectCallback, whose onPrepared sets the server addresses; the event broker is reset and
     * notify mode turned off before connecting. Returns false if login throws ECClientException or
     * leaves the session not ready.
     */
    @Override
    public final boolean authenticate(YuntxAuthParameters parameters) {
        if (scheduler != null) {
            scheduler.removeCallbacks(autoConnectTask);
        }
        SdkContext.prepare();

        try {
            AccountSession.login(parameters, new ConnectCallback(this));
            if (AccountSession.isReady()) {
                EventBroker.getInstance().reset();
                SdkContext.setInNotifyMode(false);
                ECLogger.debug(TAG, "Connect from userid %s", AccountSession.getUserId());
                return startConnect();
            }
        } catch (ECClientException e) {
            ECLogger.errorWithThrowable(TAG, e, "get ECClientException on connect");
        }
        return false;
    }

    /**
     * Returns the recorded exception's localized message, or null when no exception is recorded.
     */
    @Override
    public final String getVersion() {
        return lastException == null ? null : lastException.getLocalizedMessage();
    }

    @Override
    public final void setState(int stateFlag) {
        SdkContext.setStateFlag(stateFlag);
    }

    @Override
    public final void setRange(int reportPeriod, int reportTimes) {
        NativeInterface.setTimeOutAckResp(reportPeriod, reportTimes);
    }

    @Override
    public final void removeListener(ConnectionListener listener) {
        // Clears whatever listener is set, even when it differs from the argument.
        SdkContext.setConnectionListener((ConnectionListener) null);
    }

    /**
     * The pending intent and boot action are cleared before valueOf parses the mode, so an unknown
     * mode name throws IllegalArgumentException after they are already cleared.
     */
    @Override
    public final void sendOneWay(String mode) {
        SdkContext.setPendingIntent((PendingIntent) null);
        AppBooter.setBootAction(SdkContext.getContext(), "");
        EventBroker.getInstance().reset();
        ECDevice.NotifyMode inNotifyMode = ECDevice.NotifyMode.valueOf(mode);
        boolean notifyModel = inNotifyMode == ECDevice.NotifyMode.IN_NOTIFY;
        SdkContext.setInNotifyMode(notifyModel);

        int result = 0;
        // IN_NOTIFY skips the native disconnect and calls handleLogout(false), which keeps the
        // session. Any other mode disconnects natively; with result 0 and a scheduler, logout
        // waits up to 60 seconds for onLogoutResult, otherwise handleLogout(true) clears the
        // session at once.
        if (inNotifyMode != ECDevice.NotifyMode.IN_NOTIFY) {
            result = NativeInterface.disConnectToCCP();
            if (scheduler != null) {
                if (result == 0) {
                    scheduler.postDelayed(logoutTask, 60000L);
                    return;
                }
            }
        }

        this.handleLogout(!notifyModel);
    }

    /**
     * LVS addresses that arrive while the session is not ready are dropped with an error log.
     */
    @Override
    public final void onLvsResult(String ip, int port, int type) {
        if (!AccountSession.isReady()) {
            ECLogger.error(TAG, "[onLVSResult] UserAgent not ready~");
            return;
        }

        ECLogger.debug(TAG, "[onLVSResult] ip :" + ip + " ,port:" + port + ",type" + type);
        AccountSession.setLvsAddress(ip, port, type);
    }

    @Override
    public final void setDebug(boolean isDebug) {
        SdkContext.setDebug(isDebug);
    }

    /**
     * Sets the static cycleKeepAlive flag, then starts and schedules the keep-alive alarms when
     * enabled or stops them when disabled, and returns the native result.
     */
    @Override
    public final int toggleMode(boolean isEnabled) {
        RequestProcessor.cycleKeepAlive = isEnabled;
        Context context = SdkContext.getContext();
        if (isEnabled) {
            CCPReceivers.AlarmReceiver.startAlarm(context);
            CCPReceivers.AlarmReceiver.scheduleAlarm(SdkContext.getContext());
            Alarm.scheduleNext(SdkContext.getContext());
        } else {
            CCPReceivers.AlarmReceiver.stopAlarm(context);
        }
        return NativeInterface.setCycleKeepAlive(isEnabled);
    }

    @Override
    public final ISubService getSubService() {
        return SdkContext.getSubService();
    }

    @Override
    public final String getNameById(int state) {
        return NativeInterface.setOnlineSubState(state);
    }

    @Override
    public final void setServerAddress(String serverUrl) {
        // Dropped silently until an auth event has stored the request processor.
        if (requestProcessor != null) {
            RequestProcessor.setServerAddress(serverUrl);
        }
    }

    @Override
    public final ConferenceService getChannelService() {
        return SdkContext.getChannelService();
    }

    @Override
    public final String getDescByIndex(int serviceType) {
        return SdkContext.getSubService().getDescByIndex(serviceType);
    }

    @Override
    public final void registerKey(String key) {
        // Like setServerAddress, this does nothing before the first auth event or after
        // releaseReferences.
        if (requestProcessor != null) {
            RequestProcessor.registerKey(key);
        }
    }

    @Override
    public final void setFlag(boolean toBackground) {
        NativeInterface.setFrontToBack(toBackground);
    }

    @Override
    public final VoIPService getMediaService() {
        return SdkContext.getMediaService();
    }

    @Override
    public final String getCachedValue(String request) {
        // Before an auth event this returns error 170003; afterwards the request runs through
        // processRequest with no listener.
        return this.requestProcessor != null ? processRequest(request, (ConnectListener) null) : CallResult.errorResult(170003);
    }

    @Override
    public final void setMode(int timeout) {
        NativeInterface.setMediaPacketTimeout(timeout);
    }

    @Override
    public final RecordService getRecordService() {
        return SdkContext.getRecordService();
    }

    @Override
    public final String getLocalConfig(String presenceType) {
        ECLogger.debug(TAG, "setPresenceType %s ", presenceType);
        // The enum ordinal is sent plus one, so the first ECPresenceType constant goes out as 1
        // and the one at ordinal 2 as 3; an unknown name throws IllegalArgumentException.
        return NativeInterface.publishPresence(1, ECPresenceType.valueOf(presenceType).ordinal() + 1, "");
    }

    @Override
    public final void setLevel(int time) {
        NativeInterface.setTimeOutFileResp(time);
    }

    @Override
    public final ICallService getCallService() {
        return SdkContext.getCallService();
    }

    @Override
    public final void setUserAgent(String ua) {
        SdkContext.setUserAgent(ua);
    }

    @Override
    public final ContactService getConferenceService() {
        return SdkContext.getConferenceService();
    }

    @Override
    public final boolean hasFeature(String key) {
        Boolean ret = KeyValueStore.getBoolean(key);
        // A missing key, which KeyValueStore returns as null, counts as false.
        return ret != null && ret;
    }

    @Override
    public final GroupManager getStatusService() {
        return SdkContext.getStatusService();
    }

    @Override
    public final ICooperateService getCooperateService() {
        return (ICooperateService) SdkContext.getCooperateService();
    }

    @Override
    public final CallService getSessionService() {
        return SdkContext.getSessionService();
    }

    @Override
    public final DownloadService getDataService() {
        return SdkContext.getDataService();
    }

    @Override
    public final ConferenceCallback getAccountService() {
        return SdkContext.getAccountService();
    }

    @Override
    public final String getSessionId() {
        return NativeInterface.getOnlineMultiDevice();
    }

    @Override
    public final boolean isConnected() {
        return SdkContext.isOnline();
    }

    @Override
    public final boolean isRunning() {
        return SetupStatus.isRunning();
    }

    @Override
    public final boolean isLogged() {
        return SetupStatus.isLogged();
    }

    @Override
    public final boolean isActive() {
        return SetupStatus.isActive();
    }

    @Override
    public final boolean isInitialized() {
        return SdkContext.isInitialized();
    }

    @Override
    public final void release() {
        // Reapplies the native server addresses from the current session state through
        // initNativeServer.
        ConnectionManager.initNativeServer();
    }

    @Override
    public final String getToken() {
        return KeyValueStore.getToken();
    }

    @Override
    public final String getServerUrl() {
        // Returns an empty string while the session is not ready, otherwise the app key.
        if (!AccountSession.isReady()) {
            return "";
        }
        return AccountSession.getAppKey();
    }

    /**
     * Cancels logoutTask while the scheduler is still set, then drops it. Afterwards isReady is
     * false, request-gated methods return 170003 or do nothing, and later posts and cancels are
     * skipped.
     */
    public final void releaseReferences() {
        if (scheduler != null) {
            scheduler.removeCallbacks(logoutTask);
        }
        requestProcessor = null;
        coreController = null;
        connector = null;
        this.lastException = null;
        scheduler = null;
    }

    public final boolean hasCoreController() {
        return coreController != null;
    }

    public interface ConnectListener extends ECCallbackListener {

        void onComplete(String result);
    }

    /**
     * Posted with a 3-second delay by scheduleAutoConnect; authenticate and handleLogout cancel
     * it.
     */
    public final Runnable autoConnectTask = new AutoConnectTask(this);

    /**
     * Cancels both pending tasks before anything else. With invokeOnEvent true and a ready session
     * it clears the client id, marks the device offline and wipes session and storage; in every
     * case it then calls the remote callback's getVersion, logging any RemoteException.
     */
    public final void handleLogout(boolean invokeOnEvent) {
        if (scheduler != null) {
            scheduler.removeCallbacks(logoutTask);
        }

        if (this.scheduler != null) {
            scheduler.removeCallbacks(autoConnectTask);
        }

        if (invokeOnEvent) {
            if (AccountSession.isReady()) {
                ECLogger.debug(TAG, "isReady1 %b", AccountSession.isReady());
                AccountSession.setClientId("");
                SdkContext.setDeviceState(ECDevice.ECDeviceState.OFFLINE);
                ECLogger.info(TAG, "logout account : " + AccountSession.getUserId() + " , isOnline : " + SdkContext.isOnline());
                cleanupAfterLogout();
            }
        }

        if (SdkContext.hasCallback()) {
            try {
                SdkContext.getCallback().getVersion();
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException ");
            }
        }

    }

    public final void scheduleAutoConnect() {
        if (scheduler != null) {
            // No-op after releaseReferences, because the scheduler is null by then.
            scheduler.postDelayed(autoConnectTask, 3000L);
        }
    }

    /**
     * Mirrors authenticate but restores the saved login through restoreLogin with
     * ServiceCreateCallback, and does not reset the event broker or notify mode. Returns false on
     * ECClientException or when the session is still not ready.
     */
    public final boolean autoConnect() {
        try {
            Logger.e(TAG, "service oncreate begin");
            ECLogger.error(TAG, "service oncreate begin");
            SdkContext.prepare();
            AccountSession.restoreLogin(new ServiceCreateCallback(this));
            if (AccountSession.isReady()) {
                ECLogger.debug(TAG, "autoConnect userid %s", AccountSession.getUserId());
                return startConnect();
            }
        } catch (ECClientException e) {
            ECLogger.errorWithThrowable(TAG, e, "auto connect fail ");
        }
        return false;
    }
}
