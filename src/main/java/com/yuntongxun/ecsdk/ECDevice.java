/*
 * Static facade over the SDK. initial builds the shared connection, media and call objects once
 * per process; login validates the parameters and starts authentication; unInitial releases those
 * objects and clears the fields. All state lives in static fields, so every caller shares one SDK,
 * and the manager getters return null before initial and after unInitial. Every listener call is
 * posted to the main looper, whatever thread triggered it. Connection results reach the connect
 * listener through DeviceCallbackImpl and notifyState.
 */
package com.yuntongxun.ecsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.RequestProcessor;
import com.yuntongxun.ecsdk.core.call.VoIPCallImpl;
import com.yuntongxun.ecsdk.core.connection.ConnectionManager;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.service.VoIPCallbackService;
import com.yuntongxun.ecsdk.core.service.VoIPSetupServiceImpl;
import com.yuntongxun.ecsdk.core.setup.YuntxAuthParameters;
import com.yuntongxun.ecsdk.core.util.MainLooperHandler;

/**
 * Entry point of the SDK: sets it up in this process, logs in, and hands out the VoIP managers.
 * Listener calls arrive on the main thread.
 */
public final class ECDevice {

    static final String TAG = ECLogger.tagFor(ECDevice.class);

    public interface InitListener {
        void onInitialized();

        void onError(Exception exception);
    }

    public interface OnECDeviceConnectListener {
        void onConnect();

        void onDisconnect(ECError error);

        void onConnectState(ECConnectState state, ECError error);
    }

    public enum ECConnectState {
        CONNECTING, CONNECT_SUCCESS, CONNECT_FAILED
    }

    public enum ECDeviceState {
        ONLINE, OFFLINE
    }

    public enum NotifyMode {
        IN_NOTIFY, NOT_NOTIFY
    }

    /**
     * Created when the class loads, on the main looper; all listener callbacks are posted through
     * it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ConnectionManager connectionManager;
    private static VoIPCallbackService voipService;
    private static VoIPCallImpl callManager;
    /**
     * Read once per notification, so replacing it does not affect notifications already posted.
     */
    private static OnECDeviceConnectListener connectListener;

    private ECDevice() {
    }

    public static boolean isInitialized() {
        return SdkContext.isInitialized();
    }

    /** Sets the SDK up; the listener hears onInitialized or onError. */
    public static void initial(Context context, final InitListener listener) {
        // A null context throws inside the try, so it reaches the listener as onError instead of
        // escaping to the caller.
        try {
            if (context == null) {
                throw new IllegalArgumentException("context null");
            }
            // Setup runs only on the first call; later calls skip it but still report
            // onInitialized.
            if (!SdkContext.isInitialized()) {
                SdkContext.init(context);
                connectionManager = new ConnectionManager(new MainLooperHandler(Looper.getMainLooper()));
                RequestProcessor.getInstance().setCallbackListener(connectionManager);
                SdkContext.setCallback(new DeviceCallbackImpl());
                voipService = new VoIPCallbackService(SdkContext.getContext());
                // Each step builds on the one before. The media service is registered on
                // SdkContext, and the setup service is built from that service's native service
                // and the context's ring player.
                SdkContext.setMediaService(voipService);
                VoIPSetupServiceImpl setupService = new VoIPSetupServiceImpl(voipService.getNativeService(),
                        SdkContext.getRingPlayer());
                callManager = VoIPCallImpl.getInstance(voipService, setupService);
            }
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onInitialized();
                    }
                });
            }
        } catch (final RuntimeException e) {
            // Only runtime exceptions reach this block; each is logged and then posted to the
            // listener's onError.
            ECLogger.errorWithThrowable(TAG, e, "initial failed");
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(e);
                    }
                });
            }
        }
    }

    public static void setOnDeviceConnectListener(OnECDeviceConnectListener listener) {
        connectListener = listener;
    }

    /** Logs in; the connect listener hears the result. */
    public static void login(ECInitParams params) {
        // Failures are reported, not thrown. Without initialization, parameters or a passing
        // validate, the connect listener gets onDisconnect and then onConnectState with
        // CONNECT_FAILED.
        if (!isInitialized() || params == null || !params.validate()) {
            notifyState(ECConnectState.CONNECT_FAILED, new ECError(170002, "invalid parameters or not initialized"));
            return;
        }
        // CONNECTING is posted to the same handler before authentication starts, so the listener
        // always sees it before the later success or failure.
        notifyState(ECConnectState.CONNECTING, new ECError(0, ""));
        connectionManager.authenticate(YuntxAuthParameters.from(params));
    }

    /** Logs out (if logged in) and tears the SDK down. */
    public static void unInitial() {
        if (!isInitialized()) {
            return;
        }
        // The one-way notice is sent only while online, and before anything it relies on is
        // released.
        if (SdkContext.isOnline()) {
            connectionManager.sendOneWay(NotifyMode.NOT_NOTIFY.name());
        }
        if (callManager != null) {
            callManager.release();
        }
        if (voipService != null) {
            voipService.getNativeService().release();
        }
        RequestProcessor.getInstance().setCallbackListener(null);
        connectionManager.releaseReferences();
        SdkContext.release();
        // Clearing these fields makes the manager getters return null until the next setup.
        callManager = null;
        voipService = null;
        connectionManager = null;
    }

    public static ECVoIPCallManager getECVoIPCallManager() {
        return callManager;
    }

    /**
     * Returns the same object as the call manager, seen through the setup interface.
     */
    public static ECVoIPSetupManager getECVoIPSetupManager() {
        return callManager;
    }

    static void notifyState(final ECConnectState state, final ECError error) {
        final OnECDeviceConnectListener listener = connectListener;
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A success triggers onConnect and a failure triggers onDisconnect. Every state,
                // CONNECTING included, then also reaches onConnectState.
                if (state == ECConnectState.CONNECT_SUCCESS) {
                    listener.onConnect();
                } else if (state == ECConnectState.CONNECT_FAILED) {
                    listener.onDisconnect(error);
                }
                listener.onConnectState(state, error);
            }
        });
    }

    /** What the connection side reports, turned into connect-listener calls. */
    private static final class DeviceCallbackImpl implements SdkContext.DeviceCallback {

        @Override
        public void isReady() throws RemoteException {
            // Readiness arrives with no code, so success is reported with code 200.
            notifyState(ECConnectState.CONNECT_SUCCESS, new ECError(200, ""));
        }

        @Override
        public void onDisconnect(int code, String message) throws RemoteException {
            // The connection's own code and message are passed on unchanged as the failure error.
            notifyState(ECConnectState.CONNECT_FAILED, new ECError(code, message));
        }

        @Override
        public void onMessage(String message) throws RemoteException {
            ECLogger.debug(TAG, "message %s", message);
        }

        @Override
        public void onLogoutResult(int reason, int code, String message) throws RemoteException {
            ECLogger.debug(TAG, "logout result %d", code);
        }

        @Override
        public String getVersion() throws RemoteException {
            return "5.5.3";
        }
    }
}
