/*
 * Declares the call-control contract: a caller registers an OnVoIPListener, places or answers
 * calls by call id, and then receives each state change as a VoIPCall passed to onCallEvents.
 * Operations that finish later take a per-operation callback, most of them extending
 * ECCallbackListener. The frame and process-data listeners are installed once through setters and
 * receive raw buffers. CallType is passed by ordinal, so its constant order is part of the
 * contract.
 */
package com.yuntongxun.ecsdk;

import android.view.SurfaceView;

import com.yuntongxun.ecsdk.core.ECCallbackListener;

import java.io.Serializable;

/**
 * Places, answers and ends VoIP calls, and reports their progress to an OnVoIPListener.
 */
public interface ECVoIPCallManager {

    /** The ordinal goes to the engine as the call type. */
    enum CallType {
        /**
         * Ordinals run from VOICE 0 and VIDEO 1 up to POLYCOM_SWITCH_DOUBLE_CURRENT_CALL 6;
         * inserting a constant shifts every later value sent.
         */
        VOICE, VIDEO, DIRECT, SHARE, CISCO_DOUBLE_CURRENT_CALL, POLYCOM_DOUBLE_CURRENT_CALL,
        POLYCOM_SWITCH_DOUBLE_CURRENT_CALL
    }

    /**
     * States reported through VoIPCall.callState; createCall always uses ECCALL_FAILED.
     */
    enum ECCallState {
        ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED,
        ECCALL_PAUSED, ECCALL_PAUSED_BY_REMOTE, ECCALL_AUDIO_PERMISSION
    }

    enum ECCallDirect {
        EC_INCOMING, EC_OUTGOING
    }

    enum VideoType {
        NORMAL, DOUBLE_STREAM
    }

    enum SwitchMediaTypeAction {
        AGREE, REFUSE
    }

    /** One call event as the listener sees it. */
    class VoIPCall implements Serializable {
        /**
         * Public mutable fields; the listener sees null for any field the producer did not fill,
         * such as caller in a call built by createCall.
         */
        public String callId;
        public CallType callType;
        public String caller;
        public String callee;
        public ECCallDirect direct;
        public ECCallState callState;
        /**
         * createCall stores the caller-supplied value unchanged; the code here gives it no fixed
         * range.
         */
        public int reason;

        /** A failed call that never reached the engine. */
        public static VoIPCall createCall(CallType callType, String called, String callId, int reason) {
            // Only callType, callee, callId, direct, callState and reason are filled; caller stays
            // null, so toString prints caller=null.
            VoIPCall call = new VoIPCall();
            call.callType = callType;
            call.callee = called;
            call.callId = callId;
            // Always outgoing, since this builds a call that the local side tried to place.
            call.direct = ECCallDirect.EC_OUTGOING;
            call.callState = ECCallState.ECCALL_FAILED;
            call.reason = reason;
            return call;
        }

        @Override
        public String toString() {
            // String concatenation prints null fields as "null" instead of throwing.
            return "VoIPCall{callId=" + callId + ", callType=" + callType + ", caller=" + caller + ", callee="
                    + callee + ", direct=" + direct + ", callState=" + callState + ", reason=" + reason + "}";
        }
    }

    /** Who is called back, by whom. */
    class CallBackEntity {
        /**
         * Plain holder passed to makeCallBack; nothing here checks the fields, so any of them may
         * be left null.
         */
        public String caller;
        public String called;
        public String callerSerNum;
        public String calledSerNum;
    }

    /**
     * Receives every call event as one VoIPCall; listeners tell events apart by callState and
     * direct.
     */
    interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);
    }

    interface OnMakeCallBackListener extends ECCallbackListener {
        /**
         * Reports the result of makeCallBack, with the caller and called numbers returned next to
         * the error.
         */
        void onMakeCallback(ECError error, String caller, String called);
    }

    /**
     * The pause, resume, third-member, invite and command listeners declare the same
     * onResult(ECError) shape, but they are separate types, so a callback object must implement
     * the exact interface that the method takes.
     */
    interface OnPauseCallListener extends ECCallbackListener {
        void onResult(ECError error);
    }

    interface OnResumeCallListener extends ECCallbackListener {
        void onResult(ECError error);
    }

    interface OnThirdMemberVideoListener extends ECCallbackListener {
        void onResult(ECError error);
    }

    interface OnThreeInviteListener extends ECCallbackListener {
        void onResult(ECError error);
    }

    interface OnSendCmdListener extends ECCallbackListener {
        void onResult(ECError error);
    }

    interface OnStartRecordP2PListener extends ECCallbackListener {
        /**
         * The recording listeners report the call id and a message string next to the error.
         */
        void onResult(ECError error, String callId, String message);
    }

    interface OnStopRecordP2PListener extends ECCallbackListener {
        void onResult(ECError error, String callId, String message);
    }

    interface OnRecordP2pDeleteListener extends ECCallbackListener {
        void onResult(ECError error, String callId, String message);
    }

    interface OnRecordP2pGetFileListListener extends ECCallbackListener {
        void onResult(ECError error, String callId, String message);
    }

    interface OnRecordP2pSwitchMemberListener extends ECCallbackListener {
        void onResult(ECError error, String callId, String message);
    }

    interface OnFrameChangeListener {
        /**
         * Delivers one remote frame as raw bytes with its width, height and rotation; unlike the
         * multi-stream form, it has no user argument.
         */
        void onRemoteVideoFrameEvent(String callId, byte[] frame, int width, int height, int rotation);
    }

    interface OnMultiFrameChangeListener {
        /**
         * Same shape as OnFrameChangeListener, but it also names the user, for calls that carry
         * several remote streams.
         */
        void onRemoteVideoFrameEvent(String callId, String user, byte[] frame, int width, int height, int rotation);
    }

    interface OnCallProcessDataListener {
        /**
         * The returned array is used in place of data; transDirection gives the direction the data
         * flows, and its values are not defined here.
         */
        byte[] onCallProcessData(byte[] data, int transDirection);
    }

    /**
     * acceptCall returns nothing, while acceptCallForResult returns an int result for the same
     * call id.
     */
    void acceptCall(String callId);
    int acceptCallForResult(String callId);
    void cancelCurrentThreePartMemberVideo(OnThirdMemberVideoListener callback);
    String getCallSid(String callId);
    CallType getCallType(String callId);
    String getCurrentCall();
    String getNativeCallId();
    String getUserData(int attr, String callId);
    void inviteJoinThreePartConf(String callId, String caller, String called, OnThreeInviteListener callback);
    /**
     * Both overloads return a String; the three-argument form adds a user string.
     */
    String makeCall(CallType callType, String called);
    String makeCall(CallType callType, String called, String user);
    void makeCallBack(CallBackEntity entity, OnMakeCallBackListener listener);
    int openVideoPermissionInCall(String callId);
    /**
     * pauseCall and resumeCall return an int at once and also report through their callbacks.
     */
    int pauseCall(String callId, OnPauseCallListener callback);
    String queryCall();
    void recordP2pDelete(String roomId, String webBaseUrl, String appName, String appKey, OnRecordP2pDeleteListener callback);
    void recordP2pGetFileList(String roomId, String webBaseUrl, OnRecordP2pGetFileListListener callback);
    void recordP2pSwitchMember(String sid, String url, String roomId, String memberId, String layout, OnRecordP2pSwitchMemberListener callback);
    void rejectCall(String callId, int reason);
    void releaseCall(String callId);
    void requestCurrentThreePartMemberVideo(SurfaceView videoView, OnThirdMemberVideoListener callback);
    void requestSwitchCallMediaType(String callId, CallType mediaType);
    void responseSwitchCallMediaType(String callId, SwitchMediaTypeAction action);
    int resumeCall(String callId, OnResumeCallListener callback);
    void sendCmdToRest(int type, String restIp, String payLoad, OnSendCmdListener callback);
    void sendDTMF(String callId, char dtmf);
    void setOnFrameChangeListener(OnFrameChangeListener l);
    void setOnMultiFrameChangeListener(OnMultiFrameChangeListener l);
    /**
     * The listener set here receives the VoIPCall events for all calls.
     */
    void setOnVoIPCallListener(OnVoIPListener listener);
    /**
     * The qualified name refers to the same OnCallProcessDataListener declared above.
     */
    void setProcessDataEnabled(String callId, boolean codecCapture, boolean codecPostProcess, ECVoIPCallManager.OnCallProcessDataListener processDataListener);
    void setVideoType(VideoType videoType);
    void startRecordP2P(String merchantID, String callID, String merchantToken, String restful, String layout, String url, String resolution, String frameRate, String subject, OnStartRecordP2PListener callback);
    void stopRecordP2P(String callID, String merchantToken, OnStopRecordP2PListener callback);
}
