// Stand-in for the connection engine's JNI facade (native library not available). A pure-Java
// fake: connectToCCP logs the account in and posts the login result to RequestProcessor on the
// main looper, as the engine reports it; the setters are accepted and answer 0.
package com.yuntongxun.ecsdk.core.jni;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.core.RequestProcessor;

/**
 * A login with a user id, an app key and a token connects (code 200); one without app key or
 * token is refused with 175700.
 */
public final class NativeInterface {

    private static Handler handler;
    private static boolean connected;
    private static int serial = 0;

    private NativeInterface() {
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    /** Stand-in state: whether a login has succeeded and not been logged out. */
    public static synchronized boolean isConnected() {
        return connected;
    }

    public static synchronized String connectToCCP(String userId, String token, String appKey, int connectType,
                                                   String deviceId, int netType, int mode, int authType,
                                                   String clientVersion, String pkg, String locale, String sysInfo) {
        final boolean ok = userId != null && userId.length() > 0 && appKey != null && appKey.length() > 0
                && token != null && token.length() > 0;
        final int number = ++serial;
        handler().post(new Runnable() {
            @Override
            public void run() {
                synchronized (NativeInterface.class) {
                    connected = ok;
                }
                if (ok) {
                    RequestProcessor.getInstance().onConnectEvent(200,
                            "{\"state\":0,\"personVersion\":0,\"softVersionCode\":0,\"softDesc\":\"\"}");
                } else {
                    RequestProcessor.getInstance().onConnectEvent(175700, "");
                }
            }
        });
        return "200|" + number;
    }

    public static synchronized int disConnectToCCP() {
        connected = false;
        handler().post(new Runnable() {
            @Override
            public void run() {
                RequestProcessor.getInstance().onLogoutEvent("", 200, 0);
            }
        });
        return 0;
    }

    public static synchronized int getSerialNumber() {
        return ++serial;
    }

    public static int setInternalDNS(int mode, String dns, int port) {
        return 0;
    }

    public static int setSdkVersion(int version) {
        return 0;
    }

    public static int setServerArr(String path, int sdkVersion, int type) {
        return 0;
    }

    public static int setTraceFlag(boolean enabled, String path, int level, String user, String number,
                                   int maxFileNum, int maxFileSize) {
        return 0;
    }

    public static int setDNS(int mode, String dns, int port, boolean isBalanceHttps) {
        return 0;
    }

    public static int setHttpsPort(int first, int second, int third) {
        return 0;
    }

    public static int setNetworkProxy(String host, int port, int type, String userName, String password, int mode) {
        return 0;
    }

    public static int enableSecureTansport(boolean first, boolean second, boolean third) {
        return 0;
    }

    public static String queryErrorDescribe(int errorCode) {
        return "";
    }

    public static String getUserState(String[] userIds) {
        return "170013|-1";
    }

    public static int setKeepAliveTimeout(int timeout, int count) {
        return 0;
    }

    public static int setTimeOutAckResp(int period, int times) {
        return 0;
    }

    public static int setCycleKeepAlive(boolean enabled) {
        return 0;
    }

    public static String setOnlineSubState(int state) {
        return "170013|-1";
    }

    public static int setFrontToBack(boolean toBackground) {
        return 0;
    }

    public static int setMediaPacketTimeout(int timeout) {
        return 0;
    }

    public static String publishPresence(int type, int presence, String extra) {
        return "170013|-1";
    }

    public static int setTimeOutFileResp(int time) {
        return 0;
    }

    public static String getOnlineMultiDevice() {
        return "170013|-1";
    }

    public static int reportDeviceInfo(String manufacturer, String product, String model, String display,
                                       String baseVersion, String cpuAbi, int sdk, int release) {
        return 0;
    }
}
