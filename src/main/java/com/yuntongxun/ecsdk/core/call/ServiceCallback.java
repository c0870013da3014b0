/*
 * Receives call events through the VoIP service binder stub and moves them to the main thread
 * before calling the app's listener. The conversion to a VoIPCall happens on the calling thread,
 * and only the listener call is posted. The three byte callbacks do nothing.
 */
package com.yuntongxun.ecsdk.core.call;

import android.os.Handler;
import android.os.Looper;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.core.InnerCallBytes;
import com.yuntongxun.ecsdk.core.service.VoIPServiceCallback;
import com.yuntongxun.ecsdk.core.setup.CallEvents;

/**
 * Client end of the VoIP service callback: turns each call event into a VoIPCall and hands it to
 * the app's OnVoIPListener on the main thread.
 */
final class ServiceCallback extends VoIPServiceCallback.Stub {

    private final VoIPCallImpl owner;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    ServiceCallback(VoIPCallImpl owner) {
        this.owner = owner;
    }

    @Override
    public void onCallEvents(CallEvents callEvents) {
        // A null event is dropped before anything is posted.
        if (callEvents == null) {
            return;
        }
        final ECVoIPCallManager.VoIPCall call = callEvents.toVoIPCall();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the posted task runs, not when the event arrived, so a
                // listener set or cleared in between is the one used.
                ECVoIPCallManager.OnVoIPListener listener = owner.voIPListener;
                if (listener != null) {
                    listener.onCallEvents(call);
                }
            }
        });
    }

    @Override
    public void onCallBytes(boolean send, InnerCallBytes callBytes) {
    }

    @Override
    public void onBytesAction(String callId, byte[] data) {
    }

    @Override
    public void onBytesEvent(String callId, byte[] data) {
    }
}
