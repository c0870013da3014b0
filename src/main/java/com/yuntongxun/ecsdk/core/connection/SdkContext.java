/*
 * Keeps process-wide SDK state in static fields; the singleton instance carries only the
 * AudioManager. init stores the context, fetches the audio service and creates the main-looper
 * task handler. release resets only session-bound state: device state, callbacks, services,
 * pending intents and ring player. It leaves the context, handler, audio manager, log service and
 * settings in place. The remaining members are plain accessors, reads from the ecsdk_config
 * preferences, and fixed answers for feature switches and services. Only init and release are
 * synchronized; the other setters and getters are not.
 */
package com.yuntongxun.ecsdk.core.connection;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.core.media.record.ProgressRecorder;
import com.yuntongxun.ecsdk.core.ringtone.RingPlayer;
import com.yuntongxun.ecsdk.core.service.CallService;
import com.yuntongxun.ecsdk.core.service.ConferenceService;
import com.yuntongxun.ecsdk.core.service.ConferenceCallback;
import com.yuntongxun.ecsdk.core.service.ContactService;
import com.yuntongxun.ecsdk.core.service.DownloadService;
import com.yuntongxun.ecsdk.core.service.GroupManager;
import com.yuntongxun.ecsdk.core.service.ICallService;
import com.yuntongxun.ecsdk.core.service.ISubService;
import com.yuntongxun.ecsdk.core.service.RecordService;
import com.yuntongxun.ecsdk.core.service.VoIPService;
import com.yuntongxun.ecsdk.core.service.VoipCallService;
import com.yuntongxun.ecsdk.core.util.MainLooperHandler;

/**
 * The SDK's state for this process: the context, the device state, the callback to the client
 * side, and the services that ECDevice.initial sets up.
 */
public final class SdkContext {

    /** What the connection side reports to the client side (ECDevice). */
    public interface DeviceCallback {
        void isReady() throws RemoteException;

        void onDisconnect(int code, String message) throws RemoteException;

        void onMessage(String message) throws RemoteException;

        void onLogoutResult(int reason, int code, String message) throws RemoteException;

        String getVersion() throws RemoteException;
    }

    /** Runs the one-time setup that a connect needs. */
    public interface Initializer {
        void initialize();
    }

    /** Where error logs are copied to when a log service is attached. */
    public interface LogService {
        void writeLog(String message) throws RemoteException;
    }

    /**
     * Created eagerly; getInstance always returns this same object.
     */
    private static final SdkContext instance = new SdkContext();

    /**
     * This field is public and mutable, so code can read it directly; setDebug writes the same
     * field.
     */
    public static boolean debug = false;
    public static int authCode;

    /**
     * Set by init from the context's audio service. It is null before init, which is why
     * releaseCallResources checks it.
     */
    public AudioManager audioManager;

    private static Context context;
    private static boolean initialized;
    private static boolean inNotifyMode;
    private static int stateFlag;
    private static String userAgent;
    private static int notifyVersion;
    /**
     * Starts as OFFLINE and is set back to OFFLINE by release, so isOnline stays false until a
     * caller sets ONLINE.
     */
    private static ECDevice.ECDeviceState deviceState = ECDevice.ECDeviceState.OFFLINE;
    private static PendingIntent pendingIntent;
    private static PendingIntent callPendingIntent;
    private static RingPlayer ringPlayer;
    private static DeviceCallback callback;
    private static ConnectionListener connectionListener;
    private static LogService logService;
    private static MainLooperHandler taskHandler;
    private static ProgressRecorder progressRecorder;
    private static VoIPService mediaService;
    private static ISubService subService;
    private static ICallService callService;
    private static VoipCallService voipCallService;
    /**
     * A shared no-op: getInitializer hands out this object, and calling initialize has no effect.
     */
    private static final Initializer initializer = new Initializer() {
        @Override
        public void initialize() {
        }
    };

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return instance;
    }

    /** Called once by ECDevice.initial. */
    public static synchronized void init(Context ctx) {
        // Prefers the application context, so the static reference does not keep an Activity
        // alive; a context whose getApplicationContext is null is stored as given.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        instance.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Replaces any handler that prepare created earlier with a new one bound to the main
        // looper.
        taskHandler = new MainLooperHandler(Looper.getMainLooper());
        initialized = true;
    }

    /** Called by ECDevice.unInitial. */
    public static synchronized void release() {
        // Context, audioManager, taskHandler, logService, debug, stateFlag and userAgent are left
        // untouched, so getContext still answers after release.
        initialized = false;
        deviceState = ECDevice.ECDeviceState.OFFLINE;
        callback = null;
        connectionListener = null;
        mediaService = null;
        subService = null;
        callService = null;
        voipCallService = null;
        pendingIntent = null;
        callPendingIntent = null;
        ringPlayer = null;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Returns the same stored field as getContext, which init has already narrowed to the
     * application context when one exists.
     */
    public static Context getApplicationContext() {
        return context;
    }

    public static String getPackageName() {
        // Gives an empty string rather than null before init, so callers can use the result
        // without a null check.
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppName() {
        return getPackageName();
    }

    public static String getAccountName() {
        // Reads the user id from AccountSession rather than from a field here, so the result
        // follows that session's state.
        return com.yuntongxun.ecsdk.core.setup.AccountSession.getUserId();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void prepare() {
        // Creates the handler only when none exists, so prepare can run before init, or many
        // times, without replacing a live handler.
        if (taskHandler == null) {
            taskHandler = new MainLooperHandler(Looper.getMainLooper());
        }
    }

    public static boolean isSandbox() {
        return false;
    }

    public static Initializer getInitializer() {
        return initializer;
    }

    public static boolean isOnline() {
        // True only for ONLINE; every other state, including the default OFFLINE, counts as not
        // online.
        return deviceState == ECDevice.ECDeviceState.ONLINE;
    }

    public static void setDeviceState(ECDevice.ECDeviceState state) {
        deviceState = state;
    }

    public static ECDevice.ECDeviceState getDeviceState() {
        return deviceState;
    }

    public static void setCallback(DeviceCallback cb) {
        callback = cb;
    }

    public static boolean hasCallback() {
        return callback != null;
    }

    public static DeviceCallback getCallback() {
        return callback;
    }

    /**
     * Returns the listener that setConnectionListener stored; both names refer to the same field.
     */
    public static ConnectionListener getServiceCallback() {
        return connectionListener;
    }

    public static void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public static void setInNotifyMode(boolean notifyMode) {
        inNotifyMode = notifyMode;
    }

    public static void setPendingIntent(PendingIntent intent) {
        pendingIntent = intent;
    }

    public static void setCallPendingIntent(PendingIntent intent) {
        callPendingIntent = intent;
    }

    public static PendingIntent getCallPendingIntent() {
        return callPendingIntent;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void setStateFlag(int flag) {
        stateFlag = flag;
    }

    public static void setUserAgent(String ua) {
        userAgent = ua;
    }

    public static void setRingPlayer(RingPlayer player) {
        ringPlayer = player;
    }

    public static RingPlayer getRingPlayer() {
        return ringPlayer;
    }

    public static MainLooperHandler getTaskHandler() {
        return taskHandler;
    }

    /** Called when a call has ended; the audio mode goes back to normal. */
    public static void releaseCallResources() {
        // Guarded because audioManager stays null until init runs.
        if (instance.audioManager != null) {
            instance.audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public static LogService getService() {
        return logService;
    }

    /**
     * Connected here means only that a LogService object is held.
     */
    public static boolean isServiceConnected() {
        return logService != null;
    }

    private static SharedPreferences prefs() {
        // Null before init, so the getters below fall back to their defaults instead of failing;
        // all of these settings share one private preferences file.
        return context == null ? null : context.getSharedPreferences("ecsdk_config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        SharedPreferences p = prefs();
        return p != null && p.getBoolean(key, false);
    }

    public static int getInt(String key) {
        SharedPreferences p = prefs();
        // Gives 0 both when there is no context and when the key is absent.
        return p == null ? 0 : p.getInt(key, 0);
    }

    public static int getLevel(String key) {
        SharedPreferences p = prefs();
        // Unlike getInt, the default here is 1, so a level with no stored value reads as 1, not 0.
        return p == null ? 1 : p.getInt(key, 1);
    }

    public static int getNotifyBoundary(int version) {
        return notifyVersion;
    }

    public static void markNotifyVersion(int version) {
        // The version is stored as given, with no check that it is newer than the current one.
        notifyVersion = version;
    }

    public static boolean isSyncEnabled() {
        // These are fixed answers: sync is always on, while pulling all versions and limiting the
        // sync count are always off.
        return true;
    }

    public static boolean isPullAllVersionEnabled() {
        return false;
    }

    public static boolean isSyncCountLimited() {
        return false;
    }

    public static ProgressRecorder getProgressRecorder() {
        return progressRecorder;
    }

    public static void setProgressRecorder(ProgressRecorder recorder) {
        progressRecorder = recorder;
    }

    public static void setMediaService(VoIPService service) {
        mediaService = service;
    }

    public static VoIPService getMediaService() {
        return mediaService;
    }

    public static void setSubService(ISubService service) {
        subService = service;
    }

    public static ISubService getSubService() {
        return subService;
    }

    public static void setCallService(ICallService service) {
        callService = service;
    }

    public static ICallService getCallService() {
        return callService;
    }

    public static VoipCallService getVoipCallService() {
        return voipCallService;
    }

    /**
     * These service getters always return null here, so callers must treat a null service as not
     * available.
     */
    public static ConferenceService getChannelService() {
        return null;
    }

    public static RecordService getRecordService() {
        return null;
    }

    public static ContactService getConferenceService() {
        return null;
    }

    public static GroupManager getStatusService() {
        return null;
    }

    public static Object getCooperateService() {
        return null;
    }

    public static CallService getSessionService() {
        return null;
    }

    public static DownloadService getDataService() {
        return null;
    }

    public static ConferenceCallback getAccountService() {
        return null;
    }

    public static ConferenceCallback getConferenceCallback() {
        return null;
    }
}
