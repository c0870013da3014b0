/*
 * Singleton that forwards engine connection events to one registered CallbackListener, plus static
 * request entry points. Events that arrive before setCallbackListener, or after it is set to null,
 * are dropped silently. The static request methods always answer "170003|-1", which
 * CallResult.parse reads as failure with serial -1.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.core.jni.ConnectorInfo;

/**
 * Receives the connection events that the engine reports and hands them to the registered
 * listener (the connection manager). Requests that need a server round trip other than login are
 * refused with 170003, as no server answers them.
 */
public class RequestProcessor {

    public interface CallbackListener {
        ConnectorInfo onAuthEvent(int code, String connectorJson, RequestProcessor requestProcessor);

        void onLogoutResult(String message, int code, int reason);

        void onLvsResult(String ip, int port, int type);

        void notifyMessage(String message);
    }

    public static boolean cycleKeepAlive = false;

    private static final RequestProcessor instance = new RequestProcessor();
    private static String serverAddress;
    private static String key;

    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    private CallbackListener listener;

    public static RequestProcessor getInstance() {
        return instance;
    }

    public final void setCallbackListener(CallbackListener listener) {
        this.listener = listener;
    }

    /** Engine event: the login finished with this code. */
    public final void onConnectEvent(int code, String connectorJson) {
        if (listener != null) {
            listener.onAuthEvent(code, connectorJson, this);
        }
    }

    /** Engine event: the logout finished. */
    public final void onLogoutEvent(String message, int code, int reason) {
        if (listener != null) {
            listener.onLogoutResult(message, code, reason);
        }
    }

    /** Engine event: a pushed message. */
    public final void onMessageEvent(String message) {
        if (listener != null) {
            listener.notifyMessage(message);
        }
    }

    /**
     * Whatever the request, including null, the result is the same failure string.
     */
    public static String execute(String request) {
        return CallResult.failure(170003);
    }

    public static String setPersonInfo(PersonInfo info) {
        return CallResult.failure(170003);
    }

    public static void setServerAddress(String address) {
        serverAddress = address;
    }

    public static void registerKey(String registerKey) {
        key = registerKey;
    }
}
