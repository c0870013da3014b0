// Stand-in for the VoIP engine's JNI facade (native library not available). A pure-Java fake
// media engine: it keeps one call and posts the engine's call events, on the main looper, to the
// object registered by setVoIPCallBackParams, through the method named there, as the engine does.
package com.yuntongxun.ecsdk.core.jni;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.CameraInfo;

import java.lang.reflect.Method;

/**
 * Events: 10 proceeding, 3 alerting, 4 answered, 1 failed (with a reason), 7 released, 2 incoming
 * (with a JSON body {"callid","caller","type"}), 15 DTMF.
 * An outgoing call to a number of 11 digits starting with 1 (or to any other account name of
 * letters, digits and '_' for a VoIP call) goes proceeding, alerting, answered; a number that
 * can't be reached goes proceeding, then failed 175404; a call made while not logged in fails with
 * 175704.
 */
public final class IVoIPNative {

    static final int EVENT_FAILED = 1;
    static final int EVENT_INCOMING = 2;
    static final int EVENT_ALERTING = 3;
    static final int EVENT_ANSWERED = 4;
    static final int EVENT_RELEASED = 7;
    static final int EVENT_PROCEEDING = 10;
    static final int EVENT_DTMF = 15;

    private static Object callbackObject;
    private static Method callbackMethod;
    private static Handler handler;
    private static int callCounter = 0;
    private static String currentCallId;
    private static int currentCallType;

    private IVoIPNative() {
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    public static synchronized int setVoIPCallBackParams(Object obj, String methodName, String signature) {
        callbackObject = obj;
        callbackMethod = null;
        if (obj != null) {
            try {
                callbackMethod = obj.getClass().getMethod(methodName, int.class, String.class, String.class, int.class);
            } catch (NoSuchMethodException e) {
                return -1;
            }
        }
        return 0;
    }

    /** Posts one engine event after the delay. */
    static void post(final int event, final String id, final String body, final int reason, long delayMillis) {
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                deliver(event, id, body, reason);
            }
        }, delayMillis);
    }

    private static void deliver(int event, String id, String body, int reason) {
        Object target;
        Method method;
        synchronized (IVoIPNative.class) {
            target = callbackObject;
            method = callbackMethod;
            if (event == EVENT_FAILED || event == EVENT_RELEASED) {
                if (id != null && id.equals(currentCallId)) {
                    currentCallId = null;
                }
            } else if (id != null && !id.equals(currentCallId) && event != EVENT_INCOMING) {
                // the call was released meanwhile; the engine drops its late events
                return;
            }
        }
        if (target == null || method == null) {
            return;
        }
        try {
            method.invoke(target, event, id, body, reason);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static boolean isReachable(int type, String called) {
        if (called == null || called.length() == 0) {
            return false;
        }
        if (called.matches("1\\d{10}")) {
            return true;
        }
        // VOICE and VIDEO calls go to account names
        return (type == 0 || type == 1) && called.matches("[A-Za-z0-9_]{3,32}") && !called.matches("\\d+");
    }

    public static synchronized String makeCall(int type, String called, String from) {
        if (currentCallId != null) {
            return null;
        }
        String callId = "call" + System.currentTimeMillis() + "-" + (++callCounter);
        currentCallId = callId;
        currentCallType = type;
        if (!NativeInterface.isConnected()) {
            post(EVENT_FAILED, callId, "", 175704, 100);
            return callId;
        }
        post(EVENT_PROCEEDING, callId, "", 200, 100);
        if (isReachable(type, called)) {
            post(EVENT_ALERTING, callId, "", 200, 600);
            post(EVENT_ANSWERED, callId, "", 200, 2000);
        } else {
            post(EVENT_FAILED, callId, "", 175404, 600);
        }
        return callId;
    }

    /** Test hook: a call arrives from the caller (type is the call type ordinal). Returns its id. */
    public static synchronized String injectIncoming(String caller, int type) {
        String callId = "call" + System.currentTimeMillis() + "-" + (++callCounter);
        currentCallId = callId;
        currentCallType = type;
        String body = "{\"callid\":\"" + callId + "\",\"caller\":\"" + caller + "\",\"type\":" + type + "}";
        post(EVENT_INCOMING, callId, body, 200, 0);
        return callId;
    }

    /** Test hook: the remote side hangs up the current call. */
    public static synchronized void remoteHangup() {
        if (currentCallId != null) {
            post(EVENT_RELEASED, currentCallId, "", 200, 0);
        }
    }

    /** Test hook: the remote side sends a DTMF tone. */
    public static synchronized void remoteDtmf(char c) {
        if (currentCallId != null) {
            post(EVENT_DTMF, currentCallId, "", c, 0);
        }
    }

    public static synchronized int acceptCall(String callId, int callType) {
        if (callId == null || !callId.equals(currentCallId)) {
            return -1;
        }
        post(EVENT_ANSWERED, callId, "", 200, 100);
        return 0;
    }

    public static synchronized int releaseCall(String callId, int reason) {
        if (callId != null && callId.equals(currentCallId)) {
            currentCallId = null;
        }
        return 0;
    }

    public static synchronized int rejectCall(String callId, int reason) {
        post(EVENT_RELEASED, callId, "", 200, 0);
        return releaseCall(callId, reason);
    }

    public static synchronized String getCurrentCall() {
        return currentCallId == null ? "" : currentCallId;
    }

    public static synchronized int getCallType(String callId) {
        return callId != null && callId.equals(currentCallId) ? currentCallType : -1;
    }

    public static int sendDTMF(String callId, char dtmf) {
        return 0;
    }

    public static int enableRingBackTone(String callId) {
        return 0;
    }

    public static int setVideoView(String user) {
        return 0;
    }

    public static int setVideoViewFull(String user, String local, String shareUser, String localShare) {
        return 0;
    }

    public static int setDtxEnabled(boolean enabled) {
        return 0;
    }

    public static int setAudioConfigEnabled(int type, boolean enabled, int mode) {
        return 0;
    }

    public static int getAudioConfigMode(int type) {
        return 0;
    }

    public static int setCodecNack(boolean audio, boolean video) {
        return 0;
    }

    public static String getUserData(int type, String callId) {
        return "";
    }

    public static String makeCallBack(String src, String dest, String srcSerNum, String destSerNum, String extra, int type) {
        return "170013|-1";
    }

    public static String recordP2pDelete(String a, String b, String c, String d) {
        return "170013|-1";
    }

    public static String recordP2pSwitchMember(String a, String b, String c, String d, String e) {
        return "170013|-1";
    }

    public static String startRecordP2P(String a, String b, String c, String d, String e, String f, String g,
                                        String h, String i) {
        return "170013|-1";
    }

    public static String stopRecordP2P(String a, String b) {
        return "170013|-1";
    }

    public static String recordP2pGetFileList(String a, String b) {
        return "170013|-1";
    }

    public static CameraInfo[] getCameraInfo() {
        return new CameraInfo[0];
    }

    public static int selectCamera(int cameraIndex, int capabilityIndex, int fps, int rotate, boolean force, float zoom) {
        return 0;
    }

    public static String pauseCall(String callId) {
        return "170013|-1";
    }

    public static String resumeCall(String callId) {
        return "170013|-1";
    }

    public static int resetVideoView(String callId, String user) {
        return 0;
    }

    public static int setRequestKeyFrameMode(int mode) {
        return 0;
    }

    public static int setLocalCamera(String callId, boolean off) {
        return 0;
    }

    public static int startRecordMicrophone(String callId) {
        return 0;
    }

    public static int stopRecordMicrophone() {
        return 0;
    }

    public static int startRecordPlayout(String callId, String file) {
        return 0;
    }

    public static int stopRecordPlayout(String file) {
        return 0;
    }

    public static int openVideoPermissionInCall(String callId) {
        return 0;
    }

    public static int setLocalShareDevice(String callId, boolean off) {
        return 0;
    }

    public static int startRecordSendVoice(String callId) {
        return 0;
    }

    public static int stopRecordSendVoice() {
        return 0;
    }

    public static int startRtpDump(String path, int localPort, String remoteHost, int remotePort) {
        return 0;
    }

    public static int stopRtpDump(String remoteHost, int remotePort, int localPort) {
        return 0;
    }

    public static int setBeautyFilter(boolean useRGB) {
        return 0;
    }

    public static int setSoftSpeak(String callId, boolean on) {
        return 0;
    }

    public static int resetMicCapture(String callId, boolean on) {
        return 0;
    }

    public static int setCodecRed(int red) {
        return 0;
    }
}
