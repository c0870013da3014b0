/*
 * Wraps the SDK's VoIP call manager. Every method first looks up the manager and does nothing, or
 * returns null, when the SDK has none yet. One shared SDK listener is registered, both before each
 * outgoing call and whenever a call screen registers itself. The SDK's call events are posted to
 * the main thread, and dispatch turns each call state into the matching OnCallEventNotifyListener
 * method.
 */
package com.zalvenor.www.widget;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Places, answers and ends calls through the SDK's call manager, and hands the SDK's call events
 * to the call screen on the main thread.
 */
public class VoIPCallHelper {
    /** Reset before every outgoing call; set while a video call is being handled. */
    public static boolean mHandlerVideoCall = false;
    /**
     * The single receiver of call events; each setOnCallEventNotifyListener call replaces it, and
     * dispatch reads it on the main thread.
     */
    private static OnCallEventNotifyListener notifyListener;
    /**
     * Events are posted through this Handler so listener methods run on the UI thread, which is
     * where they touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ECVoIPCallManager.OnVoIPListener VOIP_LISTENER = new ECVoIPCallManager.OnVoIPListener() {
        @Override
        public void onCallEvents(final ECVoIPCallManager.VoIPCall call) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(call);
                }
            });
        }
    };

    /** Returns the new call's id, or null when the SDK is not ready or the call failed. */
    public static String makeCall(ECVoIPCallManager.CallType callType, String number) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager == null) {
            return null;
        }
        // The listener is registered again here because setOnCallEventNotifyListener skips
        // registration while the SDK has no manager yet.
        manager.setOnVoIPCallListener(VOIP_LISTENER);
        return manager.makeCall(callType, number);
    }

    public static void releaseCall(String callId) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        // A missing manager or null id is ignored silently, so ending an unknown call is harmless.
        if (manager != null && callId != null) {
            manager.releaseCall(callId);
        }
    }

    static void acceptCall(String callId) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null && callId != null) {
            manager.acceptCall(callId);
        }
    }

    static void rejectCall(String callId) {
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        // Rejects only when both the manager and the id exist; otherwise the request is dropped.
        if (manager != null && callId != null) {
            // 3 is the reason "busy".
            manager.rejectCall(callId, 3);
        }
    }

    /** The call screen that receives the events; null stops them. */
    static void setOnCallEventNotifyListener(OnCallEventNotifyListener listener) {
        notifyListener = listener;
        ECVoIPCallManager manager = ECDevice.getECVoIPCallManager();
        if (manager != null) {
            manager.setOnVoIPCallListener(VOIP_LISTENER);
        }
    }

    private static void dispatch(ECVoIPCallManager.VoIPCall call) {
        // Read once into a local so the null check and the call below use the same listener.
        OnCallEventNotifyListener listener = notifyListener;
        // Events without a call or a state are dropped rather than reported.
        if (listener == null || call == null || call.callState == null) {
            return;
        }
        switch (call.callState) {
            case ECCALL_PROCEEDING:
                listener.onCallProceeding(call.callId);
                break;
            case ECCALL_ALERTING:
                listener.onCallAlerting(call.callId);
                break;
            case ECCALL_ANSWERED:
                listener.onCallAnswered(call.callId);
                break;
            case ECCALL_FAILED:
                listener.onMakeCallFailed(call.callId, call.reason);
                break;
            case ECCALL_RELEASED:
                listener.onCallReleased(call.callId);
                break;
            // Any other call state is dropped and never reaches the screen.
            default:
                break;
        }
    }

    /** Call progress as the call screen sees it. */
    public interface OnCallEventNotifyListener {
        void onCallProceeding(String callId);

        void onCallAlerting(String callId);

        void onCallAnswered(String callId);

        void onMakeCallFailed(String callId, int reason);

        void onCallReleased(String callId);

        void onMakeCallback(ECError error, String caller, String called);
    }
}
