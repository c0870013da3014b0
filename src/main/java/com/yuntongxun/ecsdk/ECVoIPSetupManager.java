/*
 * Declares the device-level audio, video and codec settings that go with calls: audio processing
 * by AudioType and AudioMode, codec switches, camera choice and rotation, ring tones, recording,
 * SRTP, and the views that video is drawn into. Two listener types carry media events out:
 * OnMediaDataCallBackListener for captured and remote buffers, and OnCustomScreenShareListener for
 * screen-share start and stop. Several methods come as overloads that differ by view type or
 * arity, which matters when passing null.
 */
package com.yuntongxun.ecsdk;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.TextureView;

import com.yuntongxun.ecsdk.pcloud.AudioDataProxy;
import com.yuntongxun.ecsdk.pcloud.ILZYun;
import com.yuntongxun.ecsdk.voip.video.ECOpenGlView;

/**
 * Audio, video and device settings of VoIP calls.
 */
public interface ECVoIPSetupManager {

    /** The ordinal goes to the engine. */
    enum AudioType {
        /**
         * AUDIO_AGC is 0, AUDIO_EC is 1 and AUDIO_NS is 2; these names match the AGC_, EC_ and NS_
         * prefixes of AudioMode.
         */
        AUDIO_AGC, AUDIO_EC, AUDIO_NS
    }

    /** EC modes start at ordinal 5 and NS modes at ordinal 10 (see VoipAudioConfig). */
    enum AudioMode {
        /**
         * AGC modes take ordinals 0 to 4, EC modes 5 to 9 and NS modes 10 to 16. For example,
         * NS_HighSuppression is 15, which is 15 - 10 = 5 places from the NS start. Adding a
         * constant inside a group shifts the start of every later group.
         */
        AGC_Unchanged, AGC_Default, AGC_AdaptiveAnalog, AGC_AdaptiveDigital, AGC_FixedDigital,
        EC_Unchanged, EC_Default, EC_Conference, EC_Aec, EC_Aecm,
        NS_Unchanged, NS_Default, NS_Conference, NS_LowSuppression, NS_ModerateSuppression,
        NS_HighSuppression, NS_VeryHighSuppression
    }

    /**
     * Codec_iLBC is 0 through Codec_OPUS8 at 12; getCodecEnabled and setCodecEnabled take one
     * constant at a time.
     */
    enum Codec {
        Codec_iLBC, Codec_G729, Codec_PCMU, Codec_PCMA, Codec_H264, Codec_SILK8K, Codec_SILK12K,
        Codec_SILK16K, Codec_AMR, Codec_VP8, Codec_OPUS48, Codec_OPUS16, Codec_OPUS8
    }

    /** The ordinal goes to the engine. */
    enum Rotate {
        /**
         * ROTATE_AUTO takes 0, so ROTATE_90 sends 2 and ROTATE_270 sends 4, one above its
         * quarter-turn count.
         */
        ROTATE_AUTO, ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270
    }

    /**
     * Chooses the SRTP cipher suite; the two differ only in a 32-bit or an 80-bit authentication
     * tag.
     */
    enum SrtpMode {
        AES_CM_128_HMAC_SHA1_32, AES_CM_128_HMAC_SHA1_80
    }

    interface OnMediaDataCallBackListener {
        /**
         * Local capture buffers and remote buffers arrive separately; video comes with width and
         * height, and audio with a byte length.
         */
        void onCaptureVideoData(byte[] data, int width, int height);

        void onCaptureAudioData(byte[] data, int length);

        void onRemoteVideoData(byte[] data, int width, int height);

        void onRemoteAudioData(byte[] data, int length);
    }

    interface OnCustomScreenShareListener {
        /**
         * Screen-share start and stop notices, installed with setScreenCaptureListener.
         */
        void onScreenShareStart();

        void onScreenShareStop();
    }

    void appendUserData(String key, String value);
    void controlRemoteVideoEnable(boolean remoteVideoEnabled);
    int enableLoudSpeaker(boolean enabled);
    boolean getAudioConfig(AudioType audioType);
    AudioMode getAudioConfigMode(AudioType audioType);
    CallStatisticsInfo getCallStatistics(String callId, boolean videoFlag);
    CameraInfo[] getCameraInfos();
    boolean getCodecEnabled(Codec codec);
    int getLocalVideoSnapshot(String callId, String path);
    boolean getLoudSpeakerStatus();
    boolean getMuteStatus();
    NetworkStatistic getNetworkStatistic(String callId);
    int getRemoteVideoSnapshot(String sp, String tp);
    String getStatsReports();
    int getStreamType();
    int initDeviceInApp();
    boolean isDisconnectSoundEnabled();
    boolean isIncomingSoundEnabled();
    boolean isOutgoingSoundEnabled();
    void pushScreenFrame(byte[] videoFrame, int inSize, int outSize, int angle);
    int resetMicCapture(String callId, boolean capture);
    int resetVideoView(String typetag, String nettag);
    /**
     * The six-argument overload adds a float divider; the shorter one leaves it out.
     */
    void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean isRemoteZoom);
    void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean isRemoteZoom, float divider);
    void setAudioCodecPacsizeScale(float codecPacsizeScale);
    int setAudioConfigEnabled(AudioType audioType, boolean enabled, AudioMode audioMode);
    void setAudioDataProxy(AudioDataProxy audioDataProxy);
    int setAudioManagerMode(int controlMode);
    int setAudioMicrophoneGain(String callid, float value);
    void setAudioTrackPlayStreamType(int streamType);
    int setAudiolevelStatus(boolean enabled, boolean flag);
    int setBeautyFilter(boolean enabled);
    void setBusyRingTone(boolean inCallOnly, String ringTone);
    void setCapture(boolean localCapture);
    /**
     * The two overloads differ only in listener type, so a bare null argument does not compile
     * without a cast to one of them.
     */
    void setCaptureDataCallbackEnabled(boolean localEnabled, boolean remoteEnabled, ECVoIPSetupManager.OnMediaDataCallBackListener listener);
    void setCaptureDataCallbackEnabled(boolean localEnabled, boolean remoteEnabled, ILZYun.OnMediaDataCallBackListener listener);
    /**
     * By the same rule, setCaptureView(null) is ambiguous between SurfaceView and TextureView and
     * needs a cast.
     */
    void setCaptureView(SurfaceView surfaceView);
    void setCaptureView(TextureView renderView);
    void setCodecEnabled(Codec codec, boolean enabled);
    int setCodecRed(boolean enabled);
    void setConferenceView(String user, ECOpenGlView renderer);
    void setDisconnectSoundEnabled(boolean enabled);
    int setEasyMagicSound(String callId, boolean vad,int mode);
    /**
     * The two-view form sets only the local and remote views; the four-view form adds a
     * shared-file view and an extern display view.
     */
    void setGlDisplayWindow(ECOpenGlView local, ECOpenGlView remote);
    void setGlDisplayWindow(ECOpenGlView local, ECOpenGlView remote, ECOpenGlView localShareFile, ECOpenGlView externDisplay);
    void setHangUpRingUrl(boolean inCallOnly, String ringTone);
    void setInComingRingUrl(boolean inCallOnly, String ringTone);
    void setIncomingCallRingSilent();
    void setIncomingSoundEnabled(boolean enabled);
    int setLevelIdc(int width, int height, float rate, int bitRate);
    int setLocalCamera(String callId, boolean enabled);
    int setLocalShareDevice(String callId, boolean enabled);
    int setMTU(int mtu);
    int setMagicSound(String callId, boolean enabled, int lowPass, int playDelay);
    int setMute(boolean mute);
    void setNatTraversal(boolean openNatTraversal);
    void setNeedCapture(boolean cap);
    void setNewVideoView(SurfaceView remote, TextureView cap);
    void setOutGoingRingUrl(boolean inCallOnly, String ringTone);
    void setOutgoingSoundEnabled(boolean enabled);
    int setPlayoutGain(String callid, float value);
    void setPreviewRotation(int degree);
    /**
     * The overloads differ by arity: the one-argument form takes a SurfaceView, and the
     * two-argument form binds an ECOpenGlView to a user.
     */
    void setRemoteView(SurfaceView remoteView);
    void setRemoteView(String user, ECOpenGlView displayView);
    int setReportEngineEnable(boolean enabled);
    int setRequestKeyFrameMode(int enabled);
    int setRtpKeepaliveInterval(int payload, int keepaliveIntervalSeconds);
    int setSDPProfile(int mode, int sample_rate);
    void setScreenCaptureActivity(Activity activity);
    void setScreenCaptureListener(ECVoIPSetupManager.OnCustomScreenShareListener listener);
    int setShieldMosaic(boolean enabled);
    void setShowRemoteView(boolean showRemoteView);
    void setSipCallTimeout(int second);
    int setSoftSpeak(String callId, boolean decodeVideo);
    void setSrtpEnable(int flag, int useShareFileSDK);
    /**
     * Takes SrtpMode as an enum, while setSrtpEnable takes plain int flags.
     */
    int setSrtpEnabled(boolean srtp, SrtpMode srtpMode, int cryptType, String cryptKey);
    void setVideoBitRates(int videoRate);
    void setVideoFilterEnable(boolean filterEnabled);
    /**
     * Takes one, two or three SurfaceViews, chosen by arity; the three-argument form adds a share
     * view.
     */
    void setVideoView(SurfaceView notifyInCall);
    void setVideoView(SurfaceView remoteView, SurfaceView captureView);
    void setVideoView(SurfaceView remoteView, SurfaceView captureView, SurfaceView shareView);
    int setVideoWatermark(String callId, String watermarkfile, int bb, String text, int bhighDefinite, int textSize, String colorStr, String aa, int videoSize, int cameraPosition, int isSet);
    void setVoIPCallUserInfo(VoIPCallUserInfo info);
    /**
     * Each start method has a matching stop method, for example startRecordMicrophone with
     * stopRecordMicrophone.
     */
    int startRecordMicrophone(String recordFileName);
    int startRecordPlayout(String recordFileName, String ssrc);
    int startRecordSendVoice(String recordFileName);
    /**
     * startRtpDump and stopRtpDump both take the call id and testMode.
     */
    int startRtpDump(String callid, int testMode, String rtpdumpFileIn, int rtpdmpfilelen);
    void stopIncomingMedia();
    int stopRecordMicrophone();
    int stopRecordPlayout(String recordFileName);
    int stopRecordSendVoice();
    int stopRtpDump(String callid, int testMode, int appNotify);
}
