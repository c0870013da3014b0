/*
 * Server side of the VoIP service: each VoIPService request is forwarded to NativeVoIPCallService,
 * and call events coming back through CallCallback are relayed to the registered
 * VoIPServiceCallback listeners. Most requests use static NativeVoIPCallService methods. Only the
 * call-lifecycle ones, such as make, reject, release, accept, tone, current call and remote user,
 * go through the instance built in the constructor, which also receives this object as its
 * callback. The listener list is the only mutable state here; it is guarded by its own monitor,
 * and events are sent out from a snapshot of it. Several contract methods simply return 0 or do
 * nothing.
 */
package com.yuntongxun.ecsdk.core.service;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Rect;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.core.KeyValueStore;
import com.yuntongxun.ecsdk.core.call.NativeVoIPCallService;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.setup.CallEvents;
import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;

import java.util.ArrayList;

/**
 * The VoIP service: runs the client's requests on NativeVoIPCallService and reports its call
 * events to the registered VoIPServiceCallback listeners. The method names are those of the
 * VoIPService contract; the comment on each says which request it serves.
 */
public class VoIPCallbackService extends VoIPService.Stub implements NativeVoIPCallService.CallCallback {

    static final String TAG = ECLogger.tagFor(VoIPCallbackService.class);

    /**
     * Created once in the constructor; requests tied to this service's calls use it, while the
     * static calls do not.
     */
    private final NativeVoIPCallService nativeService;
    /**
     * Guarded by synchronizing on the list itself, and read only through a snapshot in
     * onCallEvents.
     */
    private final ArrayList<VoIPServiceCallback> listeners = new ArrayList<VoIPServiceCallback>();

    public VoIPCallbackService(Context context) {
        // Field initializers run before this line, so listeners already exists even if create
        // calls back into this object straight away.
        nativeService = NativeVoIPCallService.create(context, this);
    }

    /**
     * Hands out this service's own instance to callers that need direct access to it.
     */
    public final NativeVoIPCallService getNativeService() {
        return nativeService;
    }

    /** Nothing is held between calls in this process. */
    public static void releaseIdleResources() {
    }

    // ---- VoIPService ----

    /** The PendingIntent that an incoming call is delivered by. */
    @Override
    public void setPendingIntent(PendingIntent pi) {
        // Held by SdkContext rather than in this object.
        SdkContext.setCallPendingIntent(pi);
    }

    /** setVideoType */
    @Override
    public void setMode(int mode) {
        // Static, so the video type is not tied to this service instance.
        NativeVoIPCallService.setVideoType(mode);
    }

    /** setLocalCamera */
    @Override
    public int enableFeature(String callId, boolean enable) {
        // The engine's int result is returned unchanged; callId selects the call.
        return NativeVoIPCallService.setLocalCamera(callId, enable);
    }

    /** setSoftSpeak */
    @Override
    public int disableFeature(String callId, boolean enable) {
        return NativeVoIPCallService.setSoftSpeak(callId, enable);
    }

    /** resetMicCapture */
    @Override
    public int checkFeature(String callId, boolean enable) {
        return NativeVoIPCallService.resetMicCapture(callId, enable);
    }

    /** resetVideoView */
    @Override
    public int compareValues(String label, String tag) {
        String callId = nativeService.getCurrentCallId();
        // label and tag are not read; the current call is used instead, and when there is no
        // current call the method returns -1 without touching the engine.
        return callId == null ? -1 : nativeService.resetVideoView(callId);
    }

    /** setLocalShareDevice */
    @Override
    public int applyOption(String callId, boolean take) {
        return NativeVoIPCallService.setLocalShareDevice(callId, take);
    }

    /** setRequestKeyFrameMode */
    @Override
    public int getState(int value) {
        return NativeVoIPCallService.setKeyFrameMode(value);
    }

    /** makeCall: call type name, called number, third party; returns the call id. */
    @Override
    public String buildUrl(String callType, String called, String from) {
        // Enum.valueOf needs the exact constant name: an unknown name throws
        // IllegalArgumentException and null throws NullPointerException, both before makeCall
        // runs.
        return nativeService.makeCall(ECVoIPCallManager.CallType.valueOf(callType), called, from);
    }

    /** makeCallBack */
    @Override
    public String handleCallback(InnerCallBackEntity cb) {
        // A null entity returns null without reaching the engine.
        return cb == null ? null : NativeVoIPCallService.makeCallBack(cb);
    }

    /** rejectCall */
    @Override
    public void setValue(String callId, int reason) {
        nativeService.rejectCallById(callId, reason);
    }

    /** A call-back payload places a call-back; any other key reads a call setting. */
    @Override
    public String getInfo(String format) {
        // The string is tried as a call-back payload first; only when fromPayload gives null is it
        // used as a key into KeyValueStore.
        InnerCallBackEntity entity = InnerCallBackEntity.fromPayload(format);
        if (entity != null) {
            return NativeVoIPCallService.makeCallBack(entity);
        }
        return KeyValueStore.getString(format);
    }

    /** setBeautyFilter */
    @Override
    public int setEnabled(boolean enabled) {
        return NativeVoIPCallService.setBeautyFilter(enabled);
    }

    /** releaseCall */
    @Override
    public void removeItem(String callId) {
        nativeService.releaseCall(callId);
    }

    /** pauseCall */
    @Override
    public String readItem(String callId) {
        return NativeVoIPCallService.pauseCall(callId);
    }

    /** resumeCall */
    @Override
    public String fetchItem(String callId) {
        return NativeVoIPCallService.resumeCall(callId);
    }

    /** startRecordP2P */
    @Override
    public String combineNine(String one, String two, String three, String four, String five, String six,
                              String seven, String eight, String nine) {
        // All nine strings are passed positionally, in the same order, to startRecordP2P.
        return NativeVoIPCallService.startRecordP2P(one, two, three, four, five, six, seven, eight, nine);
    }

    /** stopRecordP2P */
    @Override
    public String joinValues(String a, String b) {
        return NativeVoIPCallService.stopRecordP2P(a, b);
    }

    /** recordP2pSwitchMember */
    @Override
    public String formatFive(String one, String two, String three, String four, String five) {
        return NativeVoIPCallService.recordP2pSwitchMember(one, two, three, four, five);
    }

    /** recordP2pGetFileList */
    @Override
    public String resolveName(String one, String two) {
        return NativeVoIPCallService.getRecordFileList(one, two);
    }

    /** recordP2pDelete */
    @Override
    public String formatFour(String one, String two, String three, String four) {
        return NativeVoIPCallService.recordP2pDelete(one, two, three, four);
    }

    /** Stops any tone that is playing. */
    @Override
    public void reset() {
        nativeService.stopTone();
    }

    /** acceptCall */
    @Override
    public void release(String callId) {
        nativeService.acceptCall(callId);
    }

    @Override
    public int isAvailable(String avail) {
        // Always 0; avail is not read.
        return 0;
    }

    /** setCodecRed */
    @Override
    public int setActive(boolean active) {
        return NativeVoIPCallService.setCodecRed(active);
    }

    /** getUserData */
    @Override
    public String getNameById(int type, String callId) {
        return NativeVoIPCallService.getUserData(type, callId);
    }

    /** sendDTMF */
    @Override
    public void sendChar(String callId, char value) {
        // Goes straight to IVoIPNative rather than through NativeVoIPCallService.
        IVoIPNative.sendDTMF(callId, value);
    }

    /** Switching the media type of a call is not supported by the engine stand-in. */
    @Override
    public void updateEntry(String callId, String value) {
        // Only logged; the call's media type is not changed.
        ECLogger.debug(TAG, "switch media type %s %s", callId, value);
    }

    /**
     * Accepts attr and value and ignores them.
     */
    @Override
    public void notifyPair(String attr, String value) {
    }

    @Override
    public void registerListener(VoIPServiceCallback callback) {
        // The same lock that onCallEvents takes for its snapshot.
        synchronized (listeners) {
            // null is ignored, and a callback already present (by equals) is not added twice, so
            // each listener gets one copy of every event.
            if (callback != null && !listeners.contains(callback)) {
                listeners.add(callback);
            }
        }
    }

    @Override
    public void unregisterListener(VoIPServiceCallback callback) {
        synchronized (listeners) {
            // remove(Object) drops the first equal entry; an unknown or null callback leaves the
            // list unchanged.
            listeners.remove(callback);
        }
    }

    @Override
    public void setRegion(String level, Rect r) {
    }

    @Override
    public int getCount(String type) {
        // Always 0, whatever type is.
        return 0;
    }

    @Override
    public void setFlags(String v, boolean flag1, boolean flag2) {
    }

    @Override
    public int setOptions(boolean isVideo, boolean isSurf) {
        // Always 0; neither flag is read.
        return 0;
    }

    /** The remote party of the current call. */
    @Override
    public String getVersion() {
        // Read from the instance, so it reflects that object's current call.
        return nativeService.getRemoteUser();
    }

    /** startRtpDump */
    @Override
    public int setPair(String name, int age, String addr, int sex) {
        // The four values go to startRtpDump in order, and its int result is returned.
        return NativeVoIPCallService.startRtpDump(name, age, addr, sex);
    }

    /** stopRtpDump */
    @Override
    public int checkRange(String key, int start, int end) {
        return NativeVoIPCallService.stopRtpDump(key, start, end);
    }

    // ---- NativeVoIPCallService.CallCallback ----

    @Override
    public void onCallEvents(CallEvents callEvent) {
        // The list is copied under the lock and then dispatched outside it. A listener can
        // therefore register or unregister during dispatch without a
        // ConcurrentModificationException, and no callback runs while the lock is held.
        VoIPServiceCallback[] copy;
        synchronized (listeners) {
            copy = listeners.toArray(new VoIPServiceCallback[0]);
        }
        for (VoIPServiceCallback l : copy) {
            try {
                // Listeners are called in registration order. A RemoteException from one is logged
                // and the rest still get the event, while an unchecked exception ends the loop.
                l.onCallEvents(callEvent);
            } catch (RemoteException e) {
                ECLogger.errorWithThrowable(TAG, e, "get RemoteException on onCallEvents");
            }
        }
    }

    /**
     * Remote errors are not forwarded to listeners; of the CallCallback methods, only onCallEvents
     * reaches them.
     */
    @Override
    public void onRemoteError(int code, int reason) {
    }

    /**
     * Record results are not forwarded; this one and the other record callbacks below are empty.
     */
    @Override
    public void onRecordStartResult(int num, String callId, int reason, String message) {
    }

    @Override
    public void onVideoRatioChanged(VideoRatio ratio) {
    }

    @Override
    public void onMediaChanged(VoipMediaChangedInfo voipMediaChangedInfo) {
    }

    @Override
    public void onDtmfReceived(String sipCallId, char dtmf) {
        // Only logged; listeners are not told.
        ECLogger.debug(TAG, "dtmf %s %s", sipCallId, String.valueOf(dtmf));
    }

    @Override
    public void onCallExtraEvent(String sipCallId, int reason) {
    }

    @Override
    public void onCallPaused(String sipCallId, int type, int reason) {
    }

    @Override
    public void onSwitchCallMediaTypeRequest(String sipCallId, String callType) {
    }

    @Override
    public void onRemoteCodecChanged(int reason, int code) {
    }

    @Override
    public void onCallNotify(String sipCallId, int state) {
    }

    @Override
    public void onCallResumed(String sipCallId, int type, int reason) {
    }

    @Override
    public void onSwitchCallMediaTypeResponse(String sipCallId, String callType) {
    }

    @Override
    public void onRemoteCameraStateChanged(int reason, int code) {
    }

    @Override
    public void onRecordStopResult(int num, String callId, int reason, String message) {
    }

    @Override
    public void onRecordSwitchResult(int num, String callId, int reason, String message) {
    }

    @Override
    public void onCallUserData(String message, String sipCallId) {
    }

    @Override
    public void onRecordDeleteResult(int num, String callId, int reason, String message) {
    }

    @Override
    public void onRecordFileListResult(int num, String callId, int reason, String message) {
    }
}
