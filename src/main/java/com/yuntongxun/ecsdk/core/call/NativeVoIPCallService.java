/*
 * Bridges the app-facing call API and the native VoIP engine, and keeps the local picture of the
 * one active call in sync with the engine's events. Outgoing calls go through
 * makeCallByRunningType. The native layer reports every event back through onVoIPServiceCallback,
 * which create registers by name and signature. Each event updates the shared state (runningType,
 * mCallEntry, the call id lists and the releasing, hangupPlaying and callAvailable flags) and is
 * then forwarded to the MeetingDelegate, the VideoRatioDelegate or the CallCallback. Ring,
 * ringback and busy tones run through playCallTone and RingPlayer. Releases funnel through
 * handleCallReleased into onCallReleased, which clears the lists, resets the entry and reports the
 * released state.
 */
package com.yuntongxun.ecsdk.core.call;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;
import com.yuntongxun.ecsdk.core.BaseCallService;
import com.yuntongxun.ecsdk.core.CallMessageParser;
import com.yuntongxun.ecsdk.core.NotifyIntents;
import com.yuntongxun.ecsdk.core.call.info.CallUserInfoStore;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.ringtone.RingPlayer;
import com.yuntongxun.ecsdk.core.service.VoIPCallbackService;
import com.yuntongxun.ecsdk.core.setup.AccountSession;
import com.yuntongxun.ecsdk.core.setup.CallEvents;
import com.yuntongxun.ecsdk.core.setup.InnerCallBackEntity;
import com.yuntongxun.ecsdk.core.util.DecodeUtil;
import com.yuntongxun.ecsdk.core.util.DigestUtil;
import com.yuntongxun.ecsdk.core.util.StringUtils2;
import com.yuntongxun.ecsdk.core.voip.AudioUtil;
import com.yuntongxun.ecsdk.core.voip.OnPermissionCallback;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 底层SDK 接口
 */
public class NativeVoIPCallService  extends BaseCallService implements OnPermissionCallback{

    static final String TAG = ECLogger.tagFor(NativeVoIPCallService.class);

    /**
     * Receiver permission for the fallback incoming-call broadcast, so only receivers holding this
     * permission get the non-sticky broadcast.
     */
    public static final String INCOMING_CALL_PERMISSION = SdkContext.getPackageName() + ".permission.INCOMING_CALL";

    /**
     * Any value other than NONE means a call is in progress. makeCallByRunningType and the
     * incoming-call path both treat that as busy. It returns to NONE on failure, on release, or
     * when incoming delivery fails.
     */
    private RunningType runningType = RunningType.RUNNING_TYPE_NONE;
    /**
     * Static, so it is shared by every instance and outlives a single call. It holds a VideoType
     * ordinal and is read by makeCallByRunningType and enableVideoView to pick double-stream
     * handling. setVideoType writes it, and event 7 resets it to 0.
     */
    private static int videoType = ECVoIPCallManager.VideoType.NORMAL.ordinal();

    /**
     * 通话事件回调接口.
     */
    public interface CallCallback {
        /**
         * code is the callback body parsed as an int, or -1 when the body is not a number; reason
         * is passed through as the engine sent it.
         */
        void onRemoteError(int code, int reason);

        /**
         * num and callId come from the "num" and "callid" keys of the JSON carried in the native
         * id argument, not the body; message is the raw body.
         */
        void onRecordStartResult(int num, String callId, int reason, String message);

        void onVideoRatioChanged(VideoRatio ratio);

        void onMediaChanged(VoipMediaChangedInfo voipMediaChangedInfo);

        void onCallEvents(CallEvents callEvent);

        /**
         * dtmf is the native reason cast to a char, so reason 49 arrives as '1'.
         */
        void onDtmfReceived(String sipCallId, char dtmf);

        void onCallExtraEvent(String sipCallId, int reason);

        void onCallPaused(String sipCallId, int type, int reason);

        /**
         * callType is the CallType name "VIDEO" when the native reason is 1 and "VOICE" for any
         * other reason; the response variant below uses the same rule.
         */
        void onSwitchCallMediaTypeRequest(String sipCallId, String callType);

        void onRemoteCodecChanged(int reason, int code);

        void onCallNotify(String sipCallId, int state);

        void onCallResumed(String sipCallId, int type, int reason);

        void onSwitchCallMediaTypeResponse(String sipCallId, String callType);

        void onRemoteCameraStateChanged(int reason, int code);

        void onRecordStopResult(int num, String callId, int reason, String message);

        void onRecordSwitchResult(int num, String callId, int reason, String message);

        void onCallUserData(String message, String sipCallId);

        void onRecordDeleteResult(int num, String callId, int reason, String message);

        void onRecordFileListResult(int num, String callId, int reason, String message);
    }


    /**
     * Receives meeting video-ratio changes first; returning true consumes the change, while false
     * lets it fall through to CallCallback.onVideoRatioChanged.
     */
    public interface VideoRatioDelegate {
        boolean dispatchVideoRatio(VideoRatio videoRatio);
    }

    /**
     * When set, every call-state dispatch is offered here first. onCallEvent receives the
     * translated event code from dispatchCallStateEvent, and returning true stops all tone and
     * callback handling for that event.
     */
    public interface MeetingDelegate {
        boolean onCallEvent(int event, String callId, int reason);

        /**
         * Read by updateRunningType before releases and failures, so the delegate's value
         * overrides this service's own runningType at those points.
         */
        RunningType getRunningType();
    }


    /**
     * Mutable record of the single tracked call. makeCallByRunningType and the incoming-call path
     * fill it in, and onCallReleased resets it.
     */
    public final class CallEntry {
        public ECVoIPCallManager.CallType callType;
        public String caller;
        public String callee;
        public String callId;
        /**
         * Stamped with the current time when an outgoing call passes the 2000 ms check in
         * makeCallByRunningType; reset() leaves it untouched.
         */
        public long startTime;
        public boolean isIncoming = false;

        /**
         * Sets callType to VOICE rather than null, so code that calls callType.ordinal() after a
         * reset still gets a value; startTime is left as it is.
         */
        public final void reset() {
            isIncoming = false;
            callType = ECVoIPCallManager.CallType.VOICE;
            caller = null;
            callee = null;
            callId = null;
        }


        /**
         * 获取当前呼叫远端呼叫号码.
         */
        public final String getRemoteUserId() {
            // For an incoming call the remote party is the caller, for an outgoing call it is the
            // callee; callers that pass this to the video view add the incoming prefix themselves.
            if (isIncoming) {
                return caller;
            } else {
                return callee;
            }
        }
    }

    /**
     * Each constant's description is used only for log output and getRunningTypeName.
     */
    enum RunningType {
        RUNNING_TYPE_NONE("SDK idle"),
        RUNNING_TYPE_INTERCOM("intercom"),
        RUNNING_TYPE_VoIP("Audio/Video Call"),
        RUNNING_TYPE_CHAT_ROOM("Chat room"),
        RUNNING_TYPE_VIDEO_CONFERENCE("Video Conference"),
        ;

        private String description;

        private RunningType(String name) {
            description = name;
        }

        public final String getDescription() {
            return description;
        }
    }


    /**
     * The one current call, created lazily by ensureCallEntry and reused across calls. release
     * sets it to null, after which acceptCall returns -1 and onPermissionFail does nothing.
     */
    CallEntry mCallEntry;
    private CallEntry muCallEntry;
    private RingPlayer mRingPlayer;
    private VideoRatioDelegate mVideoRatioDelegate;
    private AudioManager audioManager;
    /**
     * Only checked for null: resetWatchState and syncWatchState call static CallWatchState
     * methods, and only when this is set.
     */
    private CallWatchState mWatchState;
    /**
     * Holds at most one id, because setIncomingCallId releases any second incoming call instead of
     * adding it.
     */
    private final LinkedList<String> incomingCallIds = new LinkedList<>();
    /**
     * Filled by setOutgoingCallId after a native makeCall returns an id. handleCallReleased
     * compares a released id against its first element before falling back to the incoming list.
     */
    private final LinkedList<String> outgoingCallIds = new LinkedList<>();
    private final LinkedList<String> pendingCallIds = new LinkedList<>();

    /**
     * Set to true when an incoming call is parsed and set back to false by every branch of
     * handleCallReleased that reaches a release.
     */
    private boolean incomingPending = false;
    private boolean alerting = false;
    /**
     * True between a local release or reject and the next incoming or proceeding event (2 or 10).
     * While it is set, handleCallReleased skips the hangup tone.
     */
    boolean releasing = false;
    private int lastEventType = -1;
    /**
     * True while the hangup tone plays. handleCallReleased returns early for the matching id, so
     * the delayed release task can finish the release.
     */
    boolean hangupPlaying = false;
    /**
     * Starts true and goes false on events 2 and 10. acceptCall refuses while it is true;
     * handleCallReleased sets it back to true when the released id matches the tracked one.
     */
    private boolean callAvailable = true;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds this service, so
     * construction has to happen on a thread that has one; it runs the delayed hangup release.
     */
    private Handler handler = new Handler();
    protected CallCallback mCallback;
    /**
     * Refreshed from SdkContext on every incoming call. When it is null, dispatchIncomingCall uses
     * the broadcast path instead.
     */
    private PendingIntent pendingIntent;

    private MeetingDelegate mMeetingDelegate;

    private TelephonyManager telephonyManager;


    private AudioUtil.MicFocusCallback audioListener = new MicFocusListener(this);
    /**
     * Removed from the SDK task handler when an outgoing call starts and when a call is released,
     * so a pending ringback stop cannot fire into the next call.
     */
    public Runnable stopRingbackTask = new StopRingbackRunnable(this);

    /**
     * Private: build through create, which also sets the callback and registers the native
     * callback. If SdkContext has no context, audioManager stays null, and the brand-specific tone
     * code checks it before use.
     */
    private NativeVoIPCallService(Context context) {
        super(context);
        if (null == context) {
            ECLogger.debug(TAG, "[NativeVoIPServiceImpl] context is null");
            throw new IllegalArgumentException("context cannot be null");
        }

        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        pendingIntent = SdkContext.getCallPendingIntent();
        mRingPlayer = new RingPlayer(context);
        SdkContext.setRingPlayer(mRingPlayer);
        if(SdkContext.getContext() == null){
            ECLogger.debug(TAG, "[NativeVoIPServiceImpl] YuntxPushCore.getContext() is null");
            return;
        }
        audioManager = (AudioManager)SdkContext.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * The order is required: default audio config, construction, then the callback, which must be
     * set before the native layer is told to call onVoIPServiceCallback. The JNI signature string
     * describes (int, String, String, int) returning void, so that method's name and parameters
     * must stay exactly as declared.
     */
    public static NativeVoIPCallService create(Context context, VoIPCallbackService listener) {
        VoipAudioConfig.applyDefaultConfig();
        NativeVoIPCallService instance = new NativeVoIPCallService(context);
        instance.mCallback = listener;
        IVoIPNative.setVoIPCallBackParams(instance, "onVoIPServiceCallback", "(ILjava/lang/String;Ljava/lang/String;I)V");
        return instance;
    }


    /**
     * Picks a tone from the event code. Events 4 and 7 stop playback; 3 loops ringback; 2 plays
     * the incoming ring once; 1 with reason 175486 or 175603 plays the long tone and then releases
     * through BusyToneCallback. Other event and reason pairs play nothing.
     */
    private void playCallTone(CallEntry callEntry, int event, int reason) {

        //结束播放音乐
        if (event == 4 || event == 7) {
            stopRingtone();
        } else if (event == 3) {
            ECLogger.debug(TAG, "onCallRingTone play ogg");
            if (mRingPlayer != null) {
                ECLogger.debug(TAG, "begin player outgoing ogg");
                // On one specific Build.BRAND the stream and play mode are chosen per model, and
                // the audio mode is forced to MODE_NORMAL before playing on the music stream.
                if (android.os.Build.BRAND.equalsIgnoreCase("Freescale")) {
                    ECLogger.debug(TAG, "adapter for car device outgoing");
                    if (!Build.MODEL.equalsIgnoreCase("") && !Build.MODEL.equalsIgnoreCase("") && !Build.MODEL.equalsIgnoreCase("")) {
                        mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_ONCE, 100L, -1);
                    } else {
                        if (audioManager != null) {
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            ECLogger.error(TAG, "getmode out =" + audioManager.getMode());
                        }
                        mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_LOOP, 100L, AudioManager.STREAM_MUSIC);
                    }
                } else {
                    ECLogger.debug(TAG, "onCallRingTone play ogging");
                    // Outside that brand, ringback loops on STREAM_VOICE_CALL after a 100 ms delay
                    // until event 4 or 7, or a release, stops it.
                    mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_LOOP, 100L, AudioManager.STREAM_VOICE_CALL);
                }
            }
            //先播放回铃
        } else if (event == 2) {
            if (mRingPlayer != null) {
                // Marks the player as started before playRing is called.
                mRingPlayer.isStarted = true;
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    ECLogger.debug(TAG, "adapter for car device incoming");

                    if (!Build.MODEL.equalsIgnoreCase("") && !Build.MODEL.equalsIgnoreCase("")) {
                        mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_ONCE, 100L, AudioManager.STREAM_RING);
                    } else {
                        if (audioManager != null) {
                            ECLogger.error(TAG, "getmode incoming =" + audioManager.getMode());
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            ECLogger.error(TAG, "getmode incoming = after" + audioManager.getMode());
                        }
                        mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_ONCE, 100L, AudioManager.STREAM_MUSIC);
                    }
                } else {
                    mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_ONCE, 100L, AudioManager.STREAM_RING);
                }
            }
        } else if (event == 1) {
            // Any running tone is stopped before the long tone, so ringback from event 3 does not
            // overlap it.
            stopRingtone();
            // These two reasons are the values rejectCall produces, so a failure event carrying
            // either one plays the long tone; any other failure reason plays nothing.
            if (reason == 175486 || reason == 175603) {
                runningType = RunningType.RUNNING_TYPE_VoIP;
                // BusyToneCallback is given the entry so the release after the tone targets this
                // call's id; runningType is forced to VoIP so that later dispatches still take the
                // VoIP branch.
                mRingPlayer.setPlayCallback(new BusyToneCallback(this, callEntry));
                CallWatchState.setActive(CallWatchState.isActive());
                boolean betRet;
                if (Build.BRAND.equalsIgnoreCase("Freescale")) {
                    ECLogger.debug(TAG, "adapter for car device busy");

                    if (!Build.MODEL.equalsIgnoreCase("") && !Build.MODEL.equalsIgnoreCase("")) {
                        betRet = mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_LONG, 100L, -1);
                    } else {
                        if (audioManager != null) {
                            ECLogger.error(TAG, "getmode busy =" + audioManager.getMode());
                        }
                        betRet = mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_LONG, 100L, AudioManager.STREAM_MUSIC);
                    }
                } else {
                    // This default path starts the long tone with no delay (0L), unlike the 100 ms
                    // used by the brand-specific branches.
                    betRet = mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_LONG, 0L, AudioManager.STREAM_VOICE_CALL);
                }
                // If the tone could not start, no completion callback will come, so the call is
                // released at once with reason -1, which never plays a hangup tone.
                if (!betRet && callEntry != null) handleCallReleased(callEntry.callId, -1);
            }
        }
    }

    /**
     * Passes a null type, so dispatchCallStateEvent uses runningType. When runningType is NONE and
     * no meeting delegate consumes the event, nothing is played or reported and false is returned.
     */
    private boolean dispatchCallFailed(CallEntry callEntry, int reason) {
        return dispatchCallStateEvent(null, 1, callEntry, reason);
    }

    private boolean dispatchCallEvent(RunningType type, int event, int reason, int... extras) {
        return dispatchCallStateEvent(type, event, mCallEntry, reason, extras);
    }

    /**
     * Offers the event to the meeting delegate first. If the delegate does not consume it, tones
     * play and a CallEvents is delivered, but only for the VoIP running type. The return value is
     * true when the event was handled by either path.
     */
    private boolean dispatchCallStateEvent(RunningType type, int event, CallEntry callEntry, int reason, int... extras) {
        if (mMeetingDelegate != null) {
            // translate the call event into the meeting's event codes
            int callState;
            // Maps SDK events to meeting codes: MIN_VALUE→7, 1→5, 7→6, 10→2, 3→3, 4→4. Every other
            // event, including 2, 5 and 6, is sent as -1.
            switch (event) {
                case Integer.MIN_VALUE:
                    callState = 7;
                    break;
                case 1:
                    callState = 5;
                    break;
                case 7:
                    callState = 6;
                    break;
                case 10:
                    callState = 2;
                    break;
                case 3:
                    callState = 3;
                    break;
                case 4:
                    callState = 4;
                    break;
                default:
                    callState = -1;
                    break;
            }
            // callEntry must be non-null here whenever a meeting delegate is set, because its
            // callId is read without a check.
            if (mMeetingDelegate.onCallEvent(callState, callEntry.callId, reason)) {
                ECLogger.debug(TAG, "dispatch call event for meeting .");
                return true;
            }
        }
        if (type == null) {
            type = runningType;
        }

        // The first extra is the "type" parsed from an alerting body, or -1 when no extra was
        // passed. It drives tone choice only for DIRECT calls.
        int prepareCode = -1;
        if (extras != null && extras.length != 0) {
            prepareCode = extras[0];
        }
        ECLogger.debug(TAG, "", prepareCode);

        if (type == RunningType.RUNNING_TYPE_VoIP) {
            // Non-DIRECT calls play the tone for the event itself. DIRECT calls ring only when the
            // prepare code is 2, and that code is passed as the reason. For example, a DIRECT call
            // with event 3 and body {"type":2} becomes playCallTone(entry, 3, 2) and loops
            // ringback. Code 3 stops the tone.
            if (callEntry.callType != ECVoIPCallManager.CallType.DIRECT) {
                ECLogger.debug(TAG, "onCallRingTone begin");
                playCallTone(callEntry, event, reason);
            } else if (callEntry.callType == ECVoIPCallManager.CallType.DIRECT && prepareCode == 0x2) {
                playCallTone(callEntry, event, prepareCode);
            } else if (callEntry.callType == ECVoIPCallManager.CallType.DIRECT && prepareCode == 0x3) {
                stopRingtone();
            }

            try {
                // Vibrates for 300 ms when a call is answered. Vibrator.vibrate throws
                // SecurityException without the VIBRATE permission, so that case is only logged.
                if (event == 4 && SdkContext.getContext() != null) {
                    Vibrator vibrator = (Vibrator) SdkContext.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(300L);
                }
            } catch (SecurityException e) {
                ECLogger.error(TAG, "GET SecurityException", e);
            }


            if (mCallback != null) {
                CallEvents callEvent = new CallEvents();
                if (callEntry != null) {
                    callEvent.setCaller(callEntry.caller);
                    callEvent.setCallId(callEntry.callId);
                    callEvent.setCalled(callEntry.callee);
                    callEvent.setCallType(callEntry.callType);
                    callEvent.setDirect(callEntry.isIncoming
                            ? ECVoIPCallManager.ECCallDirect.EC_INCOMING
                            : ECVoIPCallManager.ECCallDirect.EC_OUTGOING);
                }
                ECVoIPCallManager.ECCallState state = null;
                // Events 2 and 3 both map to ALERTING. An unknown event leaves state null, but the
                // CallEvents is still delivered with that null state.
                switch (event) {
                    case 10: {
                        state = ECVoIPCallManager.ECCallState.ECCALL_PROCEEDING;
                        break;
                    }
                    case 2:
                    case 3: {
                        state = ECVoIPCallManager.ECCallState.ECCALL_ALERTING;
                        break;
                    }
                    case 4: {
                        if (android.os.Build.BRAND.equalsIgnoreCase("Freescale")) {
                            if ((Build.MODEL.equalsIgnoreCase("") || Build.MODEL.equalsIgnoreCase(""))) {
                                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                ECLogger.error(TAG, "setmode 3 for car");
                            }
                            ECLogger.debug(TAG, "adapter SetAudioMode for Freescale");
                        }
                        state = ECVoIPCallManager.ECCallState.ECCALL_ANSWERED;
                        break;
                    }
                    case 7: {
                        // Failure and release restore the player's audio mode on the same brand
                        // whose paths forced MODE_NORMAL or MODE_IN_COMMUNICATION.
                        if (mRingPlayer != null
                                && android.os.Build.BRAND.equalsIgnoreCase("Freescale")) {
                            mRingPlayer.resetAudioMode();
                        }
                        state = ECVoIPCallManager.ECCallState.ECCALL_RELEASED;
                        break;
                    }
                    case 1: {
                        if (mRingPlayer != null
                                && android.os.Build.BRAND.equalsIgnoreCase("Freescale")) {
                            mRingPlayer.resetAudioMode();
                        }
                        state = ECVoIPCallManager.ECCallState.ECCALL_FAILED;
                        break;
                    }
                    case Integer.MIN_VALUE:
                        state = ECVoIPCallManager.ECCallState.ECCALL_AUDIO_PERMISSION;
                        break;
                    case 6:
                        state = ECVoIPCallManager.ECCallState.ECCALL_PAUSED_BY_REMOTE;
                        break;
                    case 5:
                        state = ECVoIPCallManager.ECCallState.ECCALL_PAUSED;
                        break;
                    default:
                        ECLogger.error(TAG, "handle callState error , event %d", event);
                        break;
                }
                callEvent.setState(state);
                callEvent.setReason(reason);
                mCallback.onCallEvents(callEvent);
            }
            ECLogger.debug(TAG, "dispatch call event for voip . ， mCallback %s ", mCallback);
            // Returns true for the VoIP type even when mCallback is null, so callers cannot tell
            // whether a listener was notified.
            return true;
        } else {
            ECLogger.debug(TAG, "dispatch call event fail type %s .", type);
            return false;
        }

    }

    /**
     * Delivers an incoming call to the app, either through the registered PendingIntent or through
     * a permission-guarded broadcast. The ring starts only after delivery succeeds. It needs
     * mCallEntry with a caller and callId already set, and the result decides whether the call id
     * is registered.
     */
    private boolean dispatchIncomingCall(String[] remoteSUd) {
        ECLogger.error(TAG, "dispatchIncomingCall callinfo is " + (null != remoteSUd && remoteSUd.length > 0 ? remoteSUd[0] : ""));
        if (mCallEntry != null && !StringUtils2.isEmpty(mCallEntry.caller)
                && !StringUtils2.isEmpty(mCallEntry.callId)) {
            // Enables the engine's ringback for the call id before the app is notified.
            IVoIPNative.enableRingBackTone(mCallEntry.callId);
            pendingIntent = SdkContext.getCallPendingIntent();
            Intent bintent = new Intent();
            bintent.putExtra("com.ccp.phone.call_type", mCallEntry.callType);
            bintent.putExtra("", mCallEntry.callId);
            bintent.putExtra("com.ccp.phone.caller", mCallEntry.caller);

            // The remote user data entries travel as a String array extra, after any decoding done
            // by the incoming-call handler.
            if (remoteSUd != null) {
                bintent.putExtra("com.ccp.phone.remote", remoteSUd);
                ECLogger.info(TAG, " get remote caller params: %s", StringUtils2.join(remoteSUd, ""));
            }

            boolean bSendBroadcast = false;
            boolean isExcludedDevice = android.os.Build.MANUFACTURER.equalsIgnoreCase("")
                    && android.os.Build.VERSION.RELEASE.equalsIgnoreCase("5.1.1");
            // When isExcludedDevice holds, the broadcast path is taken even if a pending intent
            // exists.
            if (pendingIntent != null && !isExcludedDevice) {
                ECLogger.error(TAG, "Call PendingIntent send.");
                try {
                    pendingIntent.send(mContext, 0, bintent);
                    bSendBroadcast = true;
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled pending intent is only logged: there is no broadcast fallback in
                    // this case, so the method returns false and the call is not registered.
                    ECLogger.error(TAG, e, "got an PendingIntent.CanceledException");
                }
            } else {
                ECLogger.error(TAG, "Call PendingIntent null , then send broadcast.");
                Context context = mContext;
                if (context == null) {
                    ECLogger.error(TAG, "context null , then ignore.");
                } else {
                    Intent intent = new Intent(NotifyIntents.ACTION_NOTIFY);
                    intent.putExtras(bintent);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("sdk_notify_option_type", 1);
                    String p = "notifyIncomingCall sendBroadcast";
                    // setFlags replaces every earlier flag, including FLAG_ACTIVITY_NEW_TASK. The
                    // sticky send also takes no receiver permission, unlike the normal broadcast
                    // below.
                    boolean useSticky = android.os.Build.BRAND.equalsIgnoreCase("nubia") && Build.MODEL.equalsIgnoreCase("");
                    if (useSticky) {
                        p = "notifyIncomingCall sendStickyBroadcast";
                        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                        context.sendStickyBroadcast(intent);
                    } else {
                        context.sendBroadcast(intent, INCOMING_CALL_PERMISSION);
                    }
                    ECLogger.error(TAG, p);
                    bSendBroadcast = true;
                }
            }
            // Ringing only when the app was reached keeps a call that nobody was told about from
            // ringing.
            if (bSendBroadcast) {
                //通知系统播放响铃
                playCallTone(mCallEntry, 2, 200);
            }
            return bSendBroadcast;
        } else {
            if (mCallEntry != null) {
                ECLogger.debug(TAG, "dispatch incoming call error caller %s , callId %s ", mCallEntry.caller, mCallEntry.callId);
            } else {
                ECLogger.debug(TAG, "dispatch incoming call error caller null , callId null ");
            }

            return false;
        }
    }


    public static String getUserData(int type, String account) {
        return IVoIPNative.getUserData(type, account);
    }

    /**
     * Null src, dest and serial-number fields are passed to the native layer as empty strings.
     */
    public static String makeCallBack(InnerCallBackEntity callBackEntity) {
        return IVoIPNative.makeCallBack(StringUtils2.nullToEmpty(callBackEntity.getSrc()),
                StringUtils2.nullToEmpty(callBackEntity.getDest()),
                StringUtils2.nullToEmpty(callBackEntity.getSrcSerNum()),
                StringUtils2.nullToEmpty(callBackEntity.getDestSerNum()),
                "",
                0);
    }

    public static String recordP2pDelete(String listname, String listsize, String filelist, String other) {
        return IVoIPNative.recordP2pDelete(listname, listsize, filelist, other);
    }

    public static String recordP2pSwitchMember(String callid, String itemlist, String itemsize, String other, String other2) {
        return IVoIPNative.recordP2pSwitchMember(callid, itemlist, itemsize, other, other2);
    }

    public static String startRecordP2P(String account, String buff, String len, String name, String other, String other2, String other3, String other4, String other5) {
        return IVoIPNative.startRecordP2P(account, buff, len, name, other, other2, other3, other4, other5);
    }

    public static String stopRecordP2P(String file, String other) {
        return IVoIPNative.stopRecordP2P(file, other);
    }

    public static CameraInfo[] getCameraInfo() {
        return IVoIPNative.getCameraInfo();
    }

    /**
     * Incoming ids get the "IncomingCall:" prefix, so "1001" becomes "IncomingCall:1001". The id
     * actually registered is returned, and onCallReleased calls this with a null id to clear the
     * view.
     */
    private static String setVideoView(boolean isIncoming, String userId) {
        ECLogger.info(TAG, "[setVideoViewUser] userId: %s ", userId);
        if (isIncoming) {
            userId = prefixIncomingUser(userId);
        }
        IVoIPNative.setVideoView(userId);
        return userId;
    }

    /**
     * Only the remote user id is prefixed for incoming calls; the share id is passed unchanged,
     * and the returned value is the possibly prefixed user id.
     */
    private static String setVideoViewDoubleStream(boolean isIncoming, String user, String shareUser) {
        String localUser = null;
        String localShareUser = null;

        ECLogger.info(TAG, "enableVideoView  [setVideoViewDoubleStream] remoteId: %s localId: %s remoteShareId: %s localShareId %s", user, localUser, shareUser, localShareUser);
        if (isIncoming) {
            ECLogger.info(TAG, "enableVideoView  isincoming [setVideoViewDoubleStream] remoteId: %s localId: %s remoteShareId: %s localShareId %s", user, localUser, shareUser, localShareUser);
            user = prefixIncomingUser(user);
        }
        IVoIPNative.setVideoViewFull(user, "", shareUser, "");
        return user;
    }


    /**
     * Takes effect on the next makeCall and the next enableVideoView; event 7 resets it to 0.
     */
    public static void setVideoType(int videoType) {
        ECLogger.debug(TAG, "nativeMakeCall setVideoType : videotype %d", videoType);
        NativeVoIPCallService.videoType = videoType;
    }

    /**
     * deviceOrientation must be non-null because its ordinal is what the native layer receives.
     */
    public static void selectCamera(int frontIndex, int backIndex, int cameraOrientation, ECVoIPSetupManager.Rotate deviceOrientation, boolean isFrontCamera, float zoomFactor) {
        ECLogger.info(TAG, "[selectCamera] cameraIndex: %d , capabilityIndex: %d , fps: %d , rotate: %s ,  force: %B", frontIndex, backIndex, cameraOrientation, deviceOrientation, isFrontCamera);
        IVoIPNative.selectCamera(frontIndex, backIndex, cameraOrientation, deviceOrientation.ordinal(), isFrontCamera, zoomFactor);
    }

    /**
     * A null info is ignored. The values go to the static CallUserInfoStore, so they apply to
     * every later call until release clears the store.
     */
    public static void setUserInfo(VoIPCallUserInfo info) {
        if (info == null) {
            return;
        }
        String nickName = info.getNickName();
        String phoneNumber = info.getPhoneNumber();
        String sipPre = info.getSipPre();
        CallUserInfoStore.setNickName(nickName);
        CallUserInfoStore.setPhoneNumber(phoneNumber);
        CallUserInfoStore.setSipPre(sipPre);
        ECLogger.debug(TAG, "set user info nickname %s , phone %s ", nickName, phoneNumber);
    }

    /**
     * Drops listeners, delegates, ids and the context. Later native events reach no callback, and
     * acceptCall fails until a new instance is created; mRingPlayer and audioManager are kept.
     */
    public final void release() {
        CallUserInfoStore.clear();
        if (incomingCallIds != null) {
            incomingCallIds.clear();
        }
        if (outgoingCallIds != null) {
            outgoingCallIds.clear();
        }
        if (pendingCallIds != null) {
            pendingCallIds.clear();
        }
        mVideoRatioDelegate = null;
        telephonyManager = null;
        mCallEntry = null;
        muCallEntry = null;
        mCallback = null;
        pendingIntent = null;
        mMeetingDelegate = null;
        mWatchState = null;
        mContext = null;
    }

    /**
     * Setting releasing first means the handleCallReleased at the end never plays the hangup tone;
     * its reason -1 would skip it anyway. An empty id reaches no native call and only reports
     * event 7 with reason -1 for the current entry, if there is one.
     */
    public final void releaseCall(String callId) {
        ECLogger.debug(TAG, "releaseCall start callId %s", callId);
        releasing = true;
        CallUserInfoStore.onCallEnd();
        if (StringUtils2.isEmpty(callId)) {
            ECLogger.error(TAG, "releaseCall error callId %s ", callId);
            if (null != mCallEntry) {
                dispatchCallStateEvent(null,
                        7,
                        mCallEntry,
                        -1);
            }
            return;
        }

        // The ring is stopped only when the id is the tracked call's; releasing another id leaves
        // the current tone alone.
        if (mCallEntry != null && mCallEntry.callId != null && callId.equals(mCallEntry.callId)) {
            stopRingtone();
        }
        int ret = IVoIPNative.releaseCall(callId, 0);
        ECLogger.debug(TAG, "releaseCall ret %d , callId %s ", ret, callId);

        // Local state is cleared right after the native release, using the same path as a release
        // event from the engine.
        handleCallReleased(callId, -1);
    }

    public final void notifyCallState(String sipCallId, int state) {
        if (mCallback != null) {
            mCallback.onCallNotify(sipCallId, state);
        }
    }


    public static String pauseCall(String callId) {
        ECLogger.debug(TAG, "pauseCall by callid ->" + callId);
        return IVoIPNative.pauseCall(callId);
    }

    public static String resumeCall(String callId) {
        ECLogger.debug(TAG, "resumeCall by callid ->" + callId);
        return IVoIPNative.resumeCall(callId);
    }


    /**
     * Accepts only while callAvailable is false, which holds after event 2 or 10 and before the
     * release that sets it true again. Returns 0 whatever the native result is. The native call
     * type is the ordinal of the stored callType.
     */
    public final int acceptCall(String callId) {
        if (StringUtils2.isEmpty(callId)
                || mCallEntry == null
                || callAvailable) {
            ECLogger.error(TAG, "acceptCall error callId %s ", callId);
            return -1;
        }
        stopRingtone();
        int callType = mCallEntry.callType.ordinal();
        int ret = IVoIPNative.acceptCall(callId, callType);
        ECLogger.debug(TAG, "acceptCall ret %d , callId %s , callType %d", ret, callId, callType);
        return 0;
    }


    public final void stopTone() {
        stopRingtone();
    }


    /**
     * Marks releasing so that a later handleCallReleased skips the hangup tone. The call id lists
     * and runningType are not touched here; they are cleared only through the release paths.
     */
    public final void rejectCallById(String callId, int reason) {
        releasing = true;
        if (StringUtils2.isEmpty(callId)) {
            ECLogger.error(TAG, "rejectCall error callid %s ", callId);
            if (null != mCallEntry) {
                dispatchCallStateEvent(runningType, 7,
                        mCallEntry,
                        -1);
            }
            return;
        }

        if (mCallEntry != null && mCallEntry.callId != null && callId.equals(mCallEntry.callId)) {
            stopRingtone();
        }
        // The reason is normalised by rejectCall, so the 170486 used for busy rejects reaches the
        // engine as 175486.
        rejectCall(callId, reason);
    }

    /**
     * When no call is tracked the id is null, so releaseCall takes its empty-id branch and only
     * reports a release for an existing entry.
     */
    public final void releaseCurrentCall() {
        ECLogger.error("releaseCurrentCall", "releaseCurrentCall ......");
        releaseCall(getCurrentCallId());
    }

    public final String getCurrentCallId() {
        if (mCallEntry != null) {
            return mCallEntry.callId;
        } else {
            return null;
        }
    }

    //当前呼叫来话方显示来话方；去话仍显示被叫
    public final String getRemoteUser() {
        if (mCallEntry == null) {
            return null;
        }
        String localUserId = mCallEntry.getRemoteUserId();
        // The prefix matches what setVideoView registered for incoming calls, so the returned id
        // names the same video view.
        if (mCallEntry.isIncoming) {
            localUserId = prefixIncomingUser(localUserId);
        }
        ECLogger.info(TAG, "[getRemoteUser] userId: %s ", localUserId);
        return localUserId;
    }

    public final String makeCall(ECVoIPCallManager.CallType callType,
                                 String called, String from) {
        ECLogger.debug(TAG, "makeCall:: callType %s , called %s toThird %s", callType.name(), called, from);
        return makeCallByRunningType(callType, called, RunningType.RUNNING_TYPE_VoIP, from);
    }

    /**
     * Busy and rapid-repeat checks run before mCallEntry is replaced, so a rejected attempt leaves
     * the current call untouched. Every failure returns an id: either the local digest or the
     * native result.
     */
    protected final String makeCallByRunningType(ECVoIPCallManager.CallType callType,
                                                 String called, RunningType type, String from) {
        CallEntry entry = new CallEntry();
        entry.callType = callType;
        entry.callee = called;
        entry.caller = AccountSession.getUserId();
        entry.isIncoming = false;


        // A digest of the current timestamp gives rejected attempts an id to report in their
        // failure event; a successful native call replaces it.
        String localCallId = DigestUtil.digest(String.valueOf(StringUtils2.timestamp()).getBytes());
        entry.callId = localCallId;
        // A call already running fails the new one with reason 170486 under the current running
        // type; the existing mCallEntry is not replaced.
        if (isCallRunning()) {
            ECLogger.debug(TAG, "call busy ,runningType %s , callId %s", runningType.getDescription(), getCurrentCallId());
            dispatchCallStateEvent(runningType, 1, entry, 170486);
            return localCallId;
        } else if (isSystemCallHeld()) {
            ECLogger.error(TAG, "call busy [ isHoldSystemCall %b ]", isSystemCallHeld());
            dispatchCallFailed(entry, 170486);
            return localCallId;
        }
        ensureCallEntry();
        mCallEntry = entry;
        // A start within 2000 ms of the entry's startTime fails with 170020; otherwise startTime
        // is stamped now.
        if (Math.abs(System.currentTimeMillis() - mCallEntry.startTime) > 2 * 1000) {
            mCallEntry.startTime = System.currentTimeMillis();
        } else {
            dispatchCallFailed(mCallEntry, 170020);
            return localCallId;
        }

        // The video view is registered before the native makeCall so the engine has a target for
        // the remote stream.
        enableVideoView();
        CallUserInfoStore.onCallStart();

        // runningType has to be set before setOutgoingCallId, which refuses to record ids while it
        // is NONE.
        this.runningType = type;
        resetWatchState();
        syncWatchState();
        hangupPlaying = false;
        String callId = null;

        int callType2 = mCallEntry.callType.ordinal();

        String callee = StringUtils2.nullToEmpty(mCallEntry.callee);
        String from2 = StringUtils2.nullToEmpty(from);
        ECLogger.debug(TAG, "nativeMakeCall callType %d , videotype %d, called %s",
                new Object[]{Integer.valueOf(callType2), Integer.valueOf(videoType), callee});
        // Maps the SDK call type to the native one. VIDEO with DOUBLE_STREAM and the first
        // double-current-call type both become 7. The second double-current-call type becomes 6,
        // its switching variant becomes 8, and SHARE becomes 5. All others pass their ordinal
        // unchanged.
        if (callType2 == ECVoIPCallManager.CallType.VIDEO.ordinal() && videoType == ECVoIPCallManager.VideoType.DOUBLE_STREAM.ordinal()) {
            ECLogger.debug(TAG, "nativeMakeCall final callType is 7 ... 1");
            callId = IVoIPNative.makeCall(7, called, from2);

        } else if (callType2 == ECVoIPCallManager.CallType.CISCO_DOUBLE_CURRENT_CALL.ordinal()) {
            ECLogger.debug(TAG, "nativeMakeCall final callType is 7 ... 2");
            callId = IVoIPNative.makeCall(7, called, from2);
        } else {
            int finalCallType = callType2;
            if (callType2 == ECVoIPCallManager.CallType.POLYCOM_DOUBLE_CURRENT_CALL.ordinal()) {
                ECLogger.debug(TAG, "nativeMakeCall final callType is 6");
                finalCallType = 6;
            } else if (callType2 == ECVoIPCallManager.CallType.POLYCOM_SWITCH_DOUBLE_CURRENT_CALL.ordinal()) {
                ECLogger.debug(TAG, "nativeMakeCall final callType is 8");
                finalCallType = 8;
            } else if (callType2 == ECVoIPCallManager.CallType.SHARE.ordinal()) {
                ECLogger.debug(TAG, "nativeMakeCall final callType is 5");
                finalCallType = 5;
            } else {
                String sip = StringUtils2.nullToEmpty(CallUserInfoStore.getSipPre());
                ECLogger.debug(TAG, "makecall found sip = " + sip);
            }
            callId = IVoIPNative.makeCall(finalCallType, called, from2);
        }
        // The native id replaces the local digest. An empty result fails the call with 170015
        // while runningType still holds the requested type, and only then resets it to NONE.
        mCallEntry.callId = callId;
        ECLogger.info(TAG, "makeCallByRunningType callId %s , runningType %s", callId, runningType.getDescription());
        if (StringUtils2.isEmpty(callId)) {
            dispatchCallFailed(mCallEntry, 170015);
            runningType = RunningType.RUNNING_TYPE_NONE;
        } else {
            // A stop-ringback task still pending from an earlier call is cancelled so it cannot
            // cut this call's ringback.
            if (null != SdkContext.getTaskHandler()) {
                SdkContext.getTaskHandler().removeTask(stopRingbackTask);
            }
            setOutgoingCallId(callId);
            ECLogger.debug(TAG, "makeCallByRunningType success , callId : %s , runningType %s", callId, runningType.getDescription());
        }
        return callId;
    }

    public final void setVideoRatioDelegate(VideoRatioDelegate delegate) {
        mVideoRatioDelegate = delegate;
    }

    public final void setMeetingDelegate(MeetingDelegate delegate) {
        mMeetingDelegate = delegate;
    }

    public final void setWatchState(CallWatchState watchState) {
        mWatchState = watchState;
    }

    /**
     * Searches the incoming list, then the outgoing list. A match clears that whole list, not just
     * the id. Returns whether either list matched, but returns true if an exception escapes before
     * the outgoing result is stored.
     */
    private boolean removeCallId(String callId) {
        boolean bRet = true;
        try {
            boolean removed = false;
            synchronized (incomingCallIds) {
                if (incomingCallIds.size() > 0) {
                    for (String id : incomingCallIds) {
                        if (id.equals(callId)) {
                            incomingCallIds.clear();
                            ECLogger.info(TAG, "onCallReleased:: removed incoming call id success, it's call id: %s, size = %d", callId, incomingCallIds.size());
                            removed = true;
                        } else {
                            ECLogger.info(TAG, "onCallReleased:: removed incoming call id failed, it's no equals, call id: %s , first = %s", callId, id);
                        }
                    }
                }
            }
            synchronized (outgoingCallIds) {
                if (outgoingCallIds.size() > 0) {
                    for (String id : outgoingCallIds) {
                        if (id.equals(callId)) {
                            outgoingCallIds.clear();
                            ECLogger.info(TAG, "onCallReleased:: removed outgoing call id success, it's call id: %s, size = %d", callId, incomingCallIds.size());
                            removed = true;
                        } else {
                            ECLogger.info(TAG, "onCallReleased:: removed outgoing call id failed, it's no equalscall id: %s , first = %s", callId, id);
                        }
                    }
                }
                bRet = removed;
            }
        } catch (Exception e) {
            ECLogger.error(TAG, e, "get Exception ");
        }
        return bRet;
    }

    /**
     * Releases SDK call resources, and idle service resources only when the SDK service exists.
     */
    private static void releaseVoIPResources() {
        SdkContext.releaseCallResources();
        if (null != SdkContext.getService()) {
            VoIPCallbackService.releaseIdleResources();
        }
    }

    /**
     * Runs under the class lock shared with incoming-call handling. The released id is compared
     * with the first tracked id, taken from the outgoing list first and the incoming list
     * otherwise. Either a hangup tone is played with a 1000 ms delayed release, or onCallReleased
     * runs at once. When no ids are tracked, only the ring is stopped.
     */
    private void handleCallReleased(String callId, int reason) {
        synchronized (NativeVoIPCallService.class) {
            if (!isCallIdsEmpty()) {
                String first = outgoingCallIds != null && outgoingCallIds.size() > 0
                        ? outgoingCallIds.get(0) : incomingCallIds.get(0);
                // callId must be non-null here whenever the first id is non-empty, because equals
                // is called on it. A match or an empty first id marks the call as available again.
                if ("".equals(first) || first == null || callId.equals(first)) {
                    ECLogger.info(TAG, "onCallReleased avalible call id");
                    callAvailable = true;
                    // While the hangup tone is playing, a repeated release for the matched id
                    // returns early so the delayed task controls when the release completes.
                    if (hangupPlaying) {
                        return;
                    }
                    ECLogger.info(TAG, "onCallReleased stop RingPlayer");
                    mRingPlayer.stop();
                }
                // The hangup tone plays only for an engine-side release (reason 7) that was not
                // started locally, and only when the vibrate ring mode is enabled. For example,
                // event 7 after a local releaseCall has releasing set, so onCallReleased runs at
                // once.
                if (mRingPlayer.isRingEnabled(RingPlayer.RingMode.MODE_PLAY_VIBRATE) && reason == 7 && !releasing) {
                    incomingPending = false;
                    alerting = false;
                    mRingPlayer.setPlayCallback(new HangupToneCallback(this));
                    ECLogger.info(TAG, "onCallReleased start play hangup");
                    mRingPlayer.playRing(RingPlayer.RingMode.MODE_PLAY_VIBRATE, 100L, AudioManager.STREAM_MUSIC);
                    hangupPlaying = true;
                    // The release is deferred by 1000 ms so the tone can play first; the task and
                    // tone callback reach back in through the static accessors below.
                    handler.postDelayed(new HangupReleaseTask(this, callId), 1000L);
                } else {
                    // Example: outgoing ["abc"], event 7 with id "abc", vibrate mode off. The ring
                    // stops, then onCallReleased("abc") clears the list, resets runningType and
                    // reports the release.
                    onCallReleased(callId);
                    incomingPending = false;
                    alerting = false;
                }
                return;
            }
            if (mRingPlayer != null) {
                mRingPlayer.stop();
            }
        }
    }

    // accessors used by the tone callbacks and the delayed release task
    static void releaseAfterBusyTone(NativeVoIPCallService service, String callId) {
        // Called after the long tone; reason -1 means the second pass never starts a hangup tone.
        service.handleCallReleased(callId, -1);
    }

    /**
     * Always returns false; the only effect is clearing the flag so later releases are no longer
     * cut short.
     */
    static boolean clearHangupPlaying(NativeVoIPCallService service) {
        service.hangupPlaying = false;
        return false;
    }

    /**
     * Always returns false; clearing the flag lets the next engine release play its hangup tone.
     */
    static boolean clearReleasing(NativeVoIPCallService service) {
        service.releasing = false;
        return false;
    }

    /**
     * Uses reason 7, the same reason the release event uses, when re-entering the release.
     */
    static void releaseAfterHangupTone(NativeVoIPCallService service, String callId) {
        service.handleCallReleased(callId, 7);
    }

    /**
     * The remaining cleanup runs only if the id matched a tracked call. It stops tones, clears the
     * video view and watch state, reports event 7 with reason 200, resets the entry and frees
     * resources. An id that matches nothing leaves all state untouched.
     */
    final void onCallReleased(String callId) {
        if (null != SdkContext.getTaskHandler()) {
            SdkContext.getTaskHandler().removeTask(stopRingbackTask);
        }
        CallUserInfoStore.onCallEnd();
        ECLogger.debug(TAG, "onCallReleased :: call id %s", callId);
        boolean bRet = removeCallId(callId);
        ECLogger.debug(TAG, "onCallReleased :: call id %s , isUpwards %B", callId, bRet);
        if (bRet) {
            stopRingtone();
            // The meeting delegate's running type is read first, so the released event is reported
            // under the delegate's type when there is one.
            updateRunningType();
            setVideoView(false, null);
            resetWatchState();
            syncWatchState();
            ECLogger.info(TAG, "onCallReleased :: Being release runningType %s ", runningType.getDescription());
            if (runningType != RunningType.RUNNING_TYPE_NONE) {
                RunningType oldRunningType = runningType;
                // runningType is set to NONE before the event is dispatched, so a listener that
                // starts a new call from its callback is not rejected as busy.
                runningType = RunningType.RUNNING_TYPE_NONE;
                dispatchCallEvent(oldRunningType, 7, 200);
            }
            if (mCallEntry != null) {
                mCallEntry.reset();
            }
            releaseVoIPResources();
        }
    }

    /**
     * A second incoming id is not queued: that call is released at once and false is returned,
     * which makes the incoming handler give up on it.
     */
    private boolean setIncomingCallId(String callId) {
        if (!StringUtils2.isEmpty(callId)) {
            synchronized (incomingCallIds) {
                if (incomingCallIds.size() > 0) {
                    // another call is already tracked: release the new one
                    releaseCall(callId);
                    return false;
                } else {
                    boolean ret = incomingCallIds.add(callId);
                    ECLogger.debug(TAG, "setIncomingVoIPCallId :: add callId in incomingCallIDArray %s , %s", ret, incomingCallIds);
                    return ret;
                }
            }
        } else {
            ECLogger.error(TAG, "setIncomingVoIPCallId :: error put incomingCallIDArray %s , %s", callId, incomingCallIds);
            return false;
        }
    }

    /**
     * Records an id only while a running type is set. Duplicates are allowed because the list is
     * appended without a check.
     */
    private boolean setOutgoingCallId(String callId) {
        if (!StringUtils2.isEmpty(callId)) {
            if (runningType != null && runningType != RunningType.RUNNING_TYPE_NONE) {
                synchronized (outgoingCallIds) {
                    if (!TextUtils.isEmpty(callId)) {
                        boolean ret = outgoingCallIds.add(callId);
                        ECLogger.debug(TAG, "setOutgoingVoIPCallId :: add callId in outgoingCallIDArray %s , %s", callId, outgoingCallIds);
                        return ret;
                    }
                }
            }
        }
        ECLogger.error(TAG, "setOutgoingVoIPCallId :: error put outgoingCallIDArray %s , %s", callId, outgoingCallIds);
        return false;
    }

    /**
     * Only VIDEO and the first double-current-call type register a view. Returns the id passed to
     * the native layer, or null when no view was set.
     */
    private String enableVideoView() {
        if (mCallEntry == null) {
            ECLogger.error(TAG, "video view is null or CallEntry null");
            return null;
        }

        ECLogger.error(TAG, "enableVideoView begin ");
        if (mCallEntry.callType == ECVoIPCallManager.CallType.POLYCOM_DOUBLE_CURRENT_CALL) {
            String user = mCallEntry.getRemoteUserId();
            ECLogger.error(TAG, "enableVideoView end  poly");
            return setVideoView(mCallEntry.isIncoming, user);

        } else if (mCallEntry.callType == ECVoIPCallManager.CallType.VIDEO) {
            String user = mCallEntry.getRemoteUserId();
            ECLogger.error(TAG, "enableVideoView end ");
            // DOUBLE_STREAM registers both the main and share views whether or not a meeting
            // delegate exists.
            if (videoType == ECVoIPCallManager.VideoType.DOUBLE_STREAM.ordinal()) {
                ECLogger.debug(TAG, "enableVideoView sVideoTypeDouble capture= " + user);
                return setVideoViewDoubleStream(mCallEntry.isIncoming, user, "remoterShare");
            }

            // Without a meeting delegate and with a non-empty remote id, NORMAL video registers a
            // single view. With a delegate, no view is set here.
            boolean bUseOldInterface = (null == mMeetingDelegate);
            if (bUseOldInterface && !StringUtils2.isEmpty(user)) {
                if (videoType == ECVoIPCallManager.VideoType.NORMAL.ordinal()) {
                    ECLogger.debug(TAG, "enableVideoView sVideoType = " + user);
                    return setVideoView(mCallEntry.isIncoming, user);
                } else if (videoType == ECVoIPCallManager.VideoType.DOUBLE_STREAM.ordinal()) {
                    ECLogger.debug(TAG, "enableVideoView sVideoTypeDouble = " + user);
                    return setVideoViewDoubleStream(mCallEntry.isIncoming, user, "remoterShare");
                }
            }
            ECLogger.debug(TAG, " video view is null.");
        }
        return null;
    }

    /**
     * mCallEntry must be non-null, because it is read without a check. The remote id is sent
     * without the incoming prefix, unlike setVideoView.
     */
    public final int resetVideoView(String callId) {
        ECLogger.debug(TAG, "resetVideoView by callid ->" + callId);
        String user = mCallEntry.getRemoteUserId();
        Log.i("resetVideoView", "mCallEntry.getCaptureUser() " + user);
        return IVoIPNative.resetVideoView(callId, user);
    }

    public static int setKeyFrameMode(int frameMode) {
        return IVoIPNative.setRequestKeyFrameMode(frameMode);
    }

    public static int setLocalCamera(String callId, boolean off) {
        ECLogger.debug(TAG, "setLocalCamera by callid ->" + callId);
        return IVoIPNative.setLocalCamera(callId, off);
    }

    public static int startMicrophoneRecord(String sipCallId) {
        return IVoIPNative.startRecordMicrophone(sipCallId);
    }

    public static int stopMicrophoneRecord() {
        return IVoIPNative.stopRecordMicrophone();
    }

    /**
     * TextUtils.split treats rexp as a regular expression, so "a:b:c" split on ":" returns "c". An
     * empty result array makes the index-0 read throw, which is caught, and null is returned.
     */
    private static String splitLastPart(String str, String rexp) {
        try {
            String[] ss = TextUtils.split(str, rexp);
            int n = ss.length - 1;
            if (n < 0) n = 0;
            return ss[n];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static int startRecordPlayout(String sipCallId, String filePathName) {
        return IVoIPNative.startRecordPlayout(sipCallId, filePathName);
    }

    public static String getRecordFileList(String account, String filePathName) {
        return IVoIPNative.recordP2pGetFileList(account, filePathName);
    }

    public static int stopRecordPlayout(String playFile) {
        return IVoIPNative.stopRecordPlayout(playFile);
    }

    /**
     * The engine's type for the current call is preferred. A -1 falls back to the stored callType.
     * An index outside CallType.values() throws, which is caught, and null is returned.
     */
    public final ECVoIPCallManager.CallType getCallType() {
        try {
            if (mCallEntry != null) {
                int type = IVoIPNative.getCallType(StringUtils2.nullToEmpty(mCallEntry.callId));
                if (type == -1) {
                    return mCallEntry != null ? mCallEntry.callType : null;
                } else {
                    return ECVoIPCallManager.CallType.values()[type];
                }
            }
        } catch (Exception e) {
            ECLogger.error(TAG, e, "get Exception on getCallType");
        }
        return null;
    }

    /**
     * Normalises the reason for the engine: 170486 becomes 175486, and 175486 and 486 are kept.
     * Anything else, such as 200, becomes 175603.
     */
    private static int rejectCall(String callId, int reason) {
        if (170486 == reason) {
            reason = 175486;
        }
        if (175486 != reason && 486 != reason) {
            reason = 175603;
        }
        int ret = IVoIPNative.rejectCall(callId, reason);
        ECLogger.debug(TAG, "rejectCall ret %d , callId %s , reason %d ", ret, callId, reason);
        return ret;
    }

    /**
     * Reuses the existing entry rather than allocating a new one, and always resets it so no field
     * from the previous call remains.
     */
    private void ensureCallEntry() {
        if (mCallEntry == null) {
            mCallEntry = new CallEntry();
        }
        mCallEntry.reset();
    }

    protected final boolean isCallRunning() {
        return runningType != null && runningType != RunningType.RUNNING_TYPE_NONE;
    }

    /**
     * True only when both lists are empty; pendingCallIds is not considered.
     */
    private boolean isCallIdsEmpty() {
        return incomingCallIds != null && incomingCallIds.size() == 0
                && outgoingCallIds != null && outgoingCallIds.size() == 0;
    }

    protected final String getRunningTypeName() {
        if (runningType == null) {
            return "";
        }
        return runningType.getDescription();
    }

    private void stopRingtone() {
        if (mRingPlayer != null) {
            mRingPlayer.stop();
        }
    }

    /**
     * Entry point for the native layer, matched by name and by the signature registered in create.
     * id is usually a call id, body an event-specific payload and reason a code. Events without a
     * case are ignored.
     */
    public void onVoIPServiceCallback(int event, String id, String body, int reason) {

        ECLogger.debug(TAG, "CallService :: event %d ,id %s ,message %s ,state %d ", event, StringUtils2.nullToEmpty(id), StringUtils2.nullToEmpty(body), reason);
        // Every event is recorded here, including events that have no case below.
        lastEventType = event;
        switch (event) {
            // Call failure. runningType is set to NONE before dispatch, and the old type is passed
            // along, so tones and listeners still see the VoIP type. A failure for an id other
            // than the tracked call is only logged.
            case 1: {
                hangupPlaying = false;
                //先更新当前的runningType
                updateRunningType();
                RunningType oldRunningType = runningType;
                //更改当前 svc 本地状态
                runningType = RunningType.RUNNING_TYPE_NONE;
                if (mCallEntry != null && id != null && id.equals(mCallEntry.callId)) {
                    ECLogger.error(TAG, "dispatchMakeCallFailed callId %s ,reason %d ", id, reason);
                    dispatchCallEvent(oldRunningType, event, reason);
                } else {
                    ECLogger.error(TAG, "Could not handle call fail event , current call id %s fail id %s ",
                            mCallEntry == null ? "" : mCallEntry.callId, id);
                }
                break;
            }
            case 7: {
                // The shared videoType is reset before release, so the next call starts from this
                // value unless setVideoType runs again.
                videoType = 0;
                handleCallReleased(id, 7);
                break;
            }
            // Events 10, 3, 4 and 5 fall through into one dispatch. Event 10 also reopens
            // accepting and clears releasing; 10, 3 and 4 set alerting. A body adds its parsed
            // "type" as the prepare code, and an empty body passes none.
            case 10:
                callAvailable = false;
                releasing = false;
                ECLogger.error(TAG, "deal incomingCall error %s ", id);
                // falls through
            case 3:
            case 4:
                synchronized (NativeVoIPCallService.class) {
                    alerting = true;
                }
                // falls through
            case 5:
                ECLogger.error(TAG, "EVENT_CALL_ALERTING error %s ", id);
                if (TextUtils.isEmpty(body)) {
                    ECLogger.error(TAG, "EVENT_CALL_ALERTING message null ");
                    dispatchCallEvent(runningType, event, 200);
                } else {
                    ECLogger.error(TAG, "EVENT_CALL_ALERTING message not null ");
                    int callType = parseCallType(body);
                    dispatchCallEvent(runningType, event, 200, callType);
                }
                break;
            case 11:
            case 12: {
                // Event 11 is a media-type switch request from the remote side, and 12 is the
                // response to one.
                boolean isRequest = event == 11;
                if (mCallback == null) {
                    ECLogger.error(TAG, "notify switch media type error callback null ");
                    return;
                }
                ECVoIPCallManager.CallType callType = reason == 1
                        ? ECVoIPCallManager.CallType.VIDEO
                        : ECVoIPCallManager.CallType.VOICE;
                if (isRequest) {
                    mCallback.onSwitchCallMediaTypeRequest(id, callType.name());
                } else {
                    mCallback.onSwitchCallMediaTypeResponse(id, callType.name());
                }
                ECLogger.debug(TAG, "notify switch media type request %b , callid %s , callType %s", isRequest, id, callType);
                return;
            }
            case 14: {
                int code = StringUtils2.parseInt(body, -1);
                if (mCallback == null) {
                    ECLogger.error(TAG, "notify remote error , callback null");
                    return;
                }
                mCallback.onRemoteError(code, reason);
                return;
            }
            case 15: {
                // The reason is cast straight to a character, so reason 35 is delivered as '#'.
                char dtmf = (char) reason;
                if (mCallback != null) {
                    mCallback.onDtmfReceived(id, dtmf);
                }
                return;
            }
            case 16: {
                // A meeting ratio is offered to the video ratio delegate first. When the delegate
                // is missing or declines, the ratio falls through to the normal callback, with an
                // empty account filled from the tracked call's remote party.
                VideoRatio ratio = CallMessageParser.parseVideoRatio(body);
                if (id != null && ratio != null) {
                    ratio.setCallId(id);
                    if (ratio.isMeeting()) {
                        boolean dispatched;
                        if (mVideoRatioDelegate != null && mVideoRatioDelegate.dispatchVideoRatio(ratio)) {
                            dispatched = true;
                        } else {
                            ECLogger.error(TAG, "dispatch video ratio error , mDelegate %s", mVideoRatioDelegate);
                            dispatched = false;
                        }
                        if (dispatched) {
                            ECLogger.debug(TAG, "dispatch video ratio success ");
                            return;
                        }
                    }
                    if (mCallEntry != null && StringUtils2.isEmpty(ratio.getAccount())) {
                        ratio.setAccount(mCallEntry.isIncoming ? mCallEntry.caller : mCallEntry.callee);
                    }
                    if (mCallback == null) {
                        ECLogger.error(TAG, "notify Ratio change error callback null ");
                        return;
                    }
                    mCallback.onVideoRatioChanged(ratio);
                    ECLogger.debug(TAG, "notify Ratio change success callid %s ", ratio.getCallId());
                    return;
                }
                ECLogger.error(TAG, "Ratio change error callId %s , ratio %s ", id, body);
                return;
            }
            case 288: {
                // A body that does not parse gives a null info, which is still passed to the
                // callback.
                VoipMediaChangedInfo info = CallMessageParser.parseMediaChangedInfo(body);
                if (info != null) {
                    info.setCallId(id);
                }
                if (mCallback == null) {
                    ECLogger.error(TAG, "notify onMediaChanged error callback null ");
                    return;
                }
                mCallback.onMediaChanged(info);
                return;
            }
            case 1100: {
                // Record results carry their JSON in the id argument. A parse failure still calls
                // back, with whatever CallInfo holds by default.
                CallInfo callInfo = parseCallInfo(id);
                if (mCallback != null) {
                    mCallback.onRecordStartResult(callInfo.getMode(), callInfo.getLabel(), reason, body);
                }
                return;
            }
            case 1101: {
                CallInfo callInfo = parseCallInfo(id);
                if (mCallback != null) {
                    mCallback.onRecordStopResult(callInfo.getMode(), callInfo.getLabel(), reason, body);
                }
                return;
            }
            case 1102: {
                CallInfo callInfo = parseCallInfo(id);
                if (mCallback != null) {
                    mCallback.onRecordSwitchResult(callInfo.getMode(), callInfo.getLabel(), reason, body);
                }
                return;
            }
            case 1103: {
                CallInfo callInfo = parseCallInfo(id);
                if (mCallback != null) {
                    mCallback.onRecordDeleteResult(callInfo.getMode(), callInfo.getLabel(), reason, body);
                }
                return;
            }
            case 1104: {
                CallInfo callInfo = parseCallInfo(id);
                if (mCallback != null) {
                    mCallback.onRecordFileListResult(callInfo.getMode(), callInfo.getLabel(), reason, body);
                }
                return;
            }
            case 90023: {
                int code = StringUtils2.parseInt(body, -1);
                if (mCallback != null) {
                    mCallback.onRemoteCameraStateChanged(reason, code);
                }
                return;
            }
            case 90024: {
                int code = StringUtils2.parseInt(body, -1);
                if (mCallback != null) {
                    mCallback.onRemoteCodecChanged(reason, code);
                }
                return;
            }
            case 90030: {
                // Missing or unparsable type data is reported as 0.
                int type = parseCallType(body);
                if (mCallback == null) {
                    ECLogger.error(TAG, "handlePauseCall error callback null ");
                    return;
                }
                mCallback.onCallPaused(id, type, reason);
                return;
            }
            case 90031: {
                int type = parseCallType(body);
                if (mCallback == null) {
                    ECLogger.error(TAG, "handleResumeCall error callback null ");
                    return;
                }
                mCallback.onCallResumed(id, type, reason);
                return;
            }
            case 100002: {
                if (mCallback != null) {
                    mCallback.onCallExtraEvent(id, reason);
                }
                return;
            }
            case 100003: {
                if (mCallback != null) {
                    mCallback.onCallUserData(body, id);
                }
                return;
            }
            // Incoming call. Flags are reset first, then the body is parsed; busy states reject
            // the call. mCallEntry is filled, the view is registered and the app is notified.
            // runningType becomes VoIP only if both delivery and id registration succeed.
            case 2: {
                releasing = false;
                hangupPlaying = false;
                callAvailable = false;

                //当前SDK被动呼叫
                CallMessageParser.IncomingCallInfo vo = CallMessageParser.parseIncomingCall(body);
                if (null == vo) {
                    ECLogger.error(TAG, "deal incomingCall error %s ", body);
                    return;
                }

                // The class lock is shared with handleCallReleased, so a release cannot run
                // between the busy check and the id registration.
                synchronized (NativeVoIPCallService.class) {
                    incomingPending = true;
                    // The remote user data stored for this call id is split on ";" into the
                    // entries passed to the app.
                    String remoteSUd = CallUserInfoStore.getRemoteUserData(vo.callId);

                    String[] sUd = StringUtils2.split(remoteSUd, ";");

                    if (StringUtils2.isEmpty(vo.callId) || StringUtils2.isEmpty(vo.caller)) {
                        ECLogger.info(TAG, "onIncomingCallReceived :: error callType %s or callId %s or caller %s empty , then ignore the call request", vo.callType, vo.callId, vo.caller);
                        return;
                    } else {
                        ECLogger.info(TAG, "onIncomingCallReceived :: callType %s , callId %s , caller %s", vo.callType, vo.callId, vo.caller);
                    }

                    // Busy rejects pass 170486, which rejectCall turns into 175486 before it
                    // reaches the engine.
                    if (isCallRunning()) {
                        rejectCallById(vo.callId, 170486);
                        return;
                    } else if (isSystemCallHeld()) {
                        ECLogger.error(TAG, "call busy ,[isHoldSystemCall %B ]", isSystemCallHeld());
                        rejectCallById(vo.callId, 170486);
                        return;
                    }

                    // decode the encoded sud entry
                    String _s;
                    // b records whether an entry matched, and i is left at the index of the first
                    // match. On a match the entry is replaced by its decoded text; a decode that
                    // gives no bytes or throws leaves it unchanged.
                    int i = 0;
                    boolean b = false;
                    if (sUd != null && sUd.length > 0) {
                        for (; i < sUd.length; i++) {
                            _s = sUd[i];
                            if (_s.startsWith("")) {
                                b = true;
                                break;
                            }
                        }
                    }

                    if (b) {
                        _s = sUd[i];
                        _s = splitLastPart(_s, "");
                        if (!StringUtils2.isEmpty(_s)) {
                            try {
                                byte[] bs = DecodeUtil.decode(_s);
                                if (!StringUtils2.isEmptyBytes(bs)) {
                                    sUd[i] = "" + new String(bs);
                                }
                            } catch (Exception ex) {
                                ECLogger.error(TAG, ex, "get decodeexception on dealIncomingCalldata in sud");
                            }
                        }
                    }

                    // The entry must be filled in before enableVideoView and dispatchIncomingCall,
                    // because both read mCallEntry.
                    ensureCallEntry();
                    mCallEntry.caller = vo.caller;
                    mCallEntry.callType = vo.callType;
                    mCallEntry.callId = vo.callId;
                    mCallEntry.isIncoming = true;

                    enableVideoView();

                    boolean bSuccess = false;
                    // Delivery comes before registration. If delivery fails, the id is never
                    // added, so removeCallId below finds nothing to clear, and runningType ends as
                    // NONE.
                    bSuccess = dispatchIncomingCall(sUd);
                    if (bSuccess) {
                        bSuccess = setIncomingCallId(vo.callId);
                        if (bSuccess) {
                            runningType = RunningType.RUNNING_TYPE_VoIP;
                            ECLogger.debug(TAG, "handle incoming call success , runningType %s", runningType.getDescription());
                            return;
                        }
                    }
                    runningType = RunningType.RUNNING_TYPE_NONE;
                    ECLogger.debug(TAG, "handle incoming call error , runningType %s", runningType.getDescription());
                    removeCallId(vo.callId);
                    return;
                }
            }
            default:
                return;
        }
    }

    /**
     * Has no effect without a meeting delegate, and lets the delegate's value replace runningType
     * when one is set.
     */
    private void updateRunningType() {
        if (null != mMeetingDelegate) {
            runningType = mMeetingDelegate.getRunningType();
        }
    }

    private void resetWatchState() {
        if (null == mWatchState) return;
        CallWatchState.setActive(false);
    }

    /**
     * Clears monitoring only when the engine reports no current call; a non-empty current call id
     * leaves it unchanged.
     */
    private void syncWatchState() {
        if (null == mWatchState) return;
        String callId = IVoIPNative.getCurrentCall();
        if (!StringUtils2.isEmpty(callId)) {
            ECLogger.debug(TAG, "callId is =" + callId);
            ECLogger.debug(TAG, "callId is not null ,do nosomething");
            return;
        }
        CallWatchState.setMonitoring(false);
    }

    /**
     * {"type":2} gives 2. A missing key or unparsable text gives 0, because the JSONException is
     * swallowed.
     */
    private static int parseCallType(String message) {
        int callType = 0;
        try {
            JSONObject jsonObject = new JSONObject(message);
            if (jsonObject.has("type")) {

                callType = jsonObject.getInt("type");
            }
        } catch (JSONException e) {
        }
        return callType;
    }

    /**
     * Expects {"num":..., "callid":...}. Fields read before a missing or invalid key keep their
     * values, and the rest stay at CallInfo's defaults.
     */
    private static CallInfo parseCallInfo(String message) {
        CallInfo mediaInfo = new CallInfo();
        try {
            JSONObject jsonObject = new JSONObject(message);
            mediaInfo.setMode(jsonObject.getInt("num"));
            mediaInfo.setLabel(jsonObject.getString("callid"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaInfo;
    }

    private static String prefixIncomingUser(String user) {
        return "IncomingCall:" + user;
    }

    /**
     * Only OFFHOOK counts as busy; a ringing phone does not. After release clears
     * telephonyManager, this is always false.
     */
    private boolean isSystemCallHeld() {
        return telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    public static int openVideoPermissionInCall(String callid) {
        return IVoIPNative.openVideoPermissionInCall(StringUtils2.nullToEmpty(callid));
    }

    public static int setLocalShareDevice(String callId, boolean off) {
        return IVoIPNative.setLocalShareDevice(callId, off);
    }

    public static int startVoiceSendRecord(String sipCallId) {
        return IVoIPNative.startRecordSendVoice(sipCallId);
    }

    public static int stopVoiceSendRecord() {
        return IVoIPNative.stopRecordSendVoice();
    }

    public static int startRtpDump(String path, int localRtpPort, String remoteHost, int remoteRtpPort) {
        return IVoIPNative.startRtpDump(path, localRtpPort, remoteHost, remoteRtpPort);
    }

    public static int stopRtpDump(String remoteHost, int remoteRtpPort, int localRtpPort) {
        return IVoIPNative.stopRtpDump(remoteHost, remoteRtpPort, localRtpPort);
    }

    public static int setBeautyFilter(boolean useRGB) {
        return IVoIPNative.setBeautyFilter(useRGB);
    }

    public static int setSoftSpeak(String voipid, boolean on) {
        ECLogger.debug(TAG, "setSoftSpeak by callid ->" + voipid);
        return IVoIPNative.setSoftSpeak(voipid, on);
    }

    public static int resetMicCapture(String voipid, boolean on) {
        ECLogger.debug(TAG, "resetMicCapture by callid ->" + voipid);
        return IVoIPNative.resetMicCapture(voipid, on);
    }

    /**
     * The boolean is sent to the engine as 1 or 0.
     */
    public static int setCodecRed(boolean red) {
        ECLogger.debug(TAG, "setCodecRed =" + red);
        return IVoIPNative.setCodecRed(red ? 1 : 0);
    }

    /**
     * Runs only while a call entry exists. Event MIN_VALUE becomes the AUDIO_PERMISSION state for
     * VoIP listeners, or meeting code 7 when a delegate is set.
     */
    @Override
    public void onPermissionFail() {
        String s = "Permission die";
        ECLogger.error(TAG, s);
        if (null == mCallEntry) {
            ECLogger.error(TAG, "mCallEntry NULL");
            return;
        }
        // Reason 170010 is carried through unchanged to the listener or the meeting delegate.
        dispatchCallEvent(runningType, Integer.MIN_VALUE, 170010);
    }
}
