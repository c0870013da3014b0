/*
 * Implements the VoIP setup contract by routing each call to where the setting lives. Mute and
 * speaker go straight to the Android AudioManager, and tones go to the RingPlayer. Audio modes go
 * to VoipAudioConfig, and call, camera and recording requests go to NativeVoIPCallService, some
 * through the injected instance and most through its static methods. Enum arguments cross the
 * contract as constant names and are turned back with valueOf, and enum results go back as name().
 * No state is kept besides the two collaborators given at construction.
 */
package com.yuntongxun.ecsdk.core.service;

import android.content.Context;
import android.media.AudioManager;

import com.yuntongxun.ecsdk.CallStatisticsInfo;
import com.yuntongxun.ecsdk.CameraInfo;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.NetworkStatistic;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.core.call.NativeVoIPCallService;
import com.yuntongxun.ecsdk.core.call.VoipAudioConfig;
import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.ringtone.RingPlayer;

/**
 * The VoIP setup service: mute, speaker, ring tones, audio and camera settings. The method names
 * are those of the VoIPSetupService contract; the comment on each says which setting it serves.
 * Settings that the engine stand-in has no use for answer 0, false or null.
 */
public class VoIPSetupServiceImpl extends VoIPSetupService.Stub {

    /**
     * Must not be null, because the call type, call id and tone methods call it unchecked.
     */
    private final NativeVoIPCallService nativeService;
    /**
     * May be null, and the ring tone methods then do nothing.
     */
    private final RingPlayer ringPlayer;

    public VoIPSetupServiceImpl(NativeVoIPCallService nativeService, RingPlayer ringPlayer) {
        this.nativeService = nativeService;
        this.ringPlayer = ringPlayer;
    }

    private static AudioManager audio() {
        // Looked up on every call rather than cached, so mute and speaker always act on the
        // current SDK context; with no context, every audio method falls back to -1 or false.
        Context c = SdkContext.getContext();
        return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    /** setMute */
    @Override
    public int setSpeakerMode(boolean mute) {
        AudioManager am = audio();
        if (am == null) {
            // -1 means no AudioManager could be reached; 0 means the microphone mute flag was set.
            return -1;
        }
        am.setMicrophoneMute(mute);
        return 0;
    }

    /** getMuteStatus */
    @Override
    public boolean isRecording() {
        AudioManager am = audio();
        // False both when unmuted and when no AudioManager can be reached, so the two cases look
        // the same to the caller.
        return am != null && am.isMicrophoneMute();
    }

    /** enableLoudSpeaker */
    @Override
    public int setAgcEnabled(boolean enabled) {
        AudioManager am = audio();
        if (am == null) {
            return -1;
        }
        // Routes audio to the loudspeaker when enabled and away from it when disabled; isInCall
        // below reads the same system flag back.
        am.setSpeakerphoneOn(enabled);
        return 0;
    }

    /** getLoudSpeakerStatus */
    @Override
    public boolean isInCall() {
        AudioManager am = audio();
        return am != null && am.isSpeakerphoneOn();
    }

    /** Ring tones: state is InComing, OutGoing, Disconnect or Ring_silent. */
    @Override
    public void setLogOption(boolean enabled, String state, String uri) {
        if (ringPlayer != null) {
            // The state, enabled flag and uri are passed through unchecked; the state string picks
            // which tone the other two apply to.
            ringPlayer.setRingConfig(enabled, state, uri);
        }
    }

    /** The hang-up tone. */
    @Override
    public void setTraceOption(boolean enabled, String state, String uri) {
        // Shares the ring tone path, so which tone is set depends only on the state argument the
        // caller sends.
        setLogOption(enabled, state, uri);
    }

    /** setAudioConfigEnabled */
    @Override
    public int setCallFlag(String audioType, boolean enabled, String audioMode) {
        // Both names must match enum constants exactly. An unknown name makes valueOf throw
        // IllegalArgumentException, and a null one throws NullPointerException, before
        // VoipAudioConfig is reached.
        return VoipAudioConfig.setAudioConfig(ECVoIPSetupManager.AudioType.valueOf(audioType), enabled,
                ECVoIPSetupManager.AudioMode.valueOf(audioMode));
    }

    /** getAudioConfigMode */
    @Override
    public String getUserData(String audioType) {
        ECVoIPSetupManager.AudioMode mode = VoipAudioConfig.getAudioMode(ECVoIPSetupManager.AudioType.valueOf(audioType));
        // Returns the constant name, so the caller can turn it back with AudioMode.valueOf; null
        // when getAudioMode gives no mode for that type.
        return mode == null ? null : mode.name();
    }

    /** getAudioConfig */
    @Override
    public boolean isRegistered(String audioType) {
        // True exactly when the method above would return a non-null name for the same type.
        return VoipAudioConfig.getAudioMode(ECVoIPSetupManager.AudioType.valueOf(audioType)) != null;
    }

    /** getCallType */
    @Override
    public String getAccountState(String callId) {
        // callId is not consulted: the answer is the type of whatever call the injected service
        // holds, or null when it reports none.
        ECVoIPCallManager.CallType type = nativeService.getCallType();
        return type == null ? null : type.name();
    }

    /** getCurrentCall */
    @Override
    public String getSdkVersion() {
        // Asked of IVoIPNative directly, not of the injected service.
        return IVoIPNative.getCurrentCall();
    }

    /** queryCall */
    @Override
    public String getCallId() {
        // Gives the same id as the method below; both read the injected service's current call id.
        return nativeService.getCurrentCallId();
    }

    /** getNativeCallId */
    @Override
    public String getVersion() {
        return nativeService.getCurrentCallId();
    }

    /** setVoIPCallUserInfo */
    @Override
    public void setUserInfo(VoIPCallUserInfo userInfo) {
        // A static call, so the info is not tied to this instance or its nativeService.
        NativeVoIPCallService.setUserInfo(userInfo);
    }

    /** selectCamera */
    @Override
    public void configureStream(int cameraIndex, int capabilityIndex, int fps, String rotate, boolean isRemoteZoom, float divider) {
        // rotate must be the exact name of a Rotate constant, or valueOf throws before the camera
        // is touched; the other values pass through unchecked.
        NativeVoIPCallService.selectCamera(cameraIndex, capabilityIndex, fps, ECVoIPSetupManager.Rotate.valueOf(rotate),
                isRemoteZoom, divider);
    }

    /** getCameraInfos */
    @Override
    public CameraInfo[] getCameraList() {
        return NativeVoIPCallService.getCameraInfo();
    }

    /** openVideoPermissionInCall */
    @Override
    public int getErrorCode(String callId) {
        return NativeVoIPCallService.openVideoPermissionInCall(callId);
    }

    /** startRecordMicrophone */
    @Override
    public int getUserState(String fileName) {
        // A start that takes a file name is ended by its matching stop below; this pair and the
        // send-voice pair stop without a name.
        return NativeVoIPCallService.startMicrophoneRecord(fileName);
    }

    /** stopRecordMicrophone */
    @Override
    public int getCameraCount() {
        return NativeVoIPCallService.stopMicrophoneRecord();
    }

    /** startRecordPlayout */
    @Override
    public int checkAccount(String fileName, String ssrc) {
        // Playout recording also takes an ssrc when it starts, and its stop names the file again.
        return NativeVoIPCallService.startRecordPlayout(fileName, ssrc);
    }

    /** stopRecordPlayout */
    @Override
    public int getAccountStatus(String fileName) {
        return NativeVoIPCallService.stopRecordPlayout(fileName);
    }

    /** startRecordSendVoice */
    @Override
    public int deleteAccount(String fileName) {
        return NativeVoIPCallService.startVoiceSendRecord(fileName);
    }

    /** stopRecordSendVoice */
    @Override
    public int getNetworkState() {
        return NativeVoIPCallService.stopVoiceSendRecord();
    }

    /** stopIncomingMedia */
    @Override
    public void release() {
        // Only the tone is stopped, through the injected service.
        nativeService.stopTone();
    }

    @Override
    public int setVideoParams(int width, int height, float scale, int mode) {
        // Ignores every argument and touches no state, as do all the methods from here to the end
        // of the class.
        return 0;
    }

    @Override
    public int setStreamVolume(String callId, float volume) {
        return 0;
    }

    /**
     * All eleven arguments are ignored, and the result is always 0.
     */
    @Override
    public int dialCall(String first, String second, int third, String fourth, int fifth, int sixth, String seventh,
                        String eighth, int ninth, int tenth, int eleventh) {
        return 0;
    }

    @Override
    public int setNetworkOption(String key, boolean enabled, int value) {
        return 0;
    }

    @Override
    public int setEncodeOption(String key, boolean enabled, int first, int second) {
        return 0;
    }

    @Override
    public int setRecordMode(boolean enabled, String first, int value, String second) {
        return 0;
    }

    @Override
    public int setMuteOptions(boolean first, boolean second) {
        return 0;
    }

    @Override
    public String queryConfig(int type, String first, String second) {
        return null;
    }

    @Override
    public String queryAccount(String first, String second, String third) {
        return null;
    }

    @Override
    public void setMicGain(float gain) {
    }

    @Override
    public void setNetworkType(int type) {
    }

    @Override
    public void setResolution(int width, int height) {
    }

    @Override
    public void setCredentials(String first, String second) {
    }

    @Override
    public void setOptionEnabled(String key, boolean enabled) {
    }

    @Override
    public int getQualityLevel(int first, int second) {
        return 0;
    }

    @Override
    public int setPlayVolume(String callId, float volume) {
        return 0;
    }

    @Override
    public int setAutoAnswer(boolean enabled) {
        return 0;
    }

    @Override
    public CallStatisticsInfo getCallStatistics(String callId, boolean flag) {
        return null;
    }

    @Override
    public String getDeviceId() {
        return null;
    }

    @Override
    public String getCodecInfo(boolean first, boolean second) {
        return null;
    }

    @Override
    public void setCameraIndex(int index) {
    }

    @Override
    public int getFrameRate(int value) {
        return 0;
    }

    @Override
    public int getBitrate(int first, int second) {
        return 0;
    }

    @Override
    public int getRoomState(String first, String second) {
        return 0;
    }

    @Override
    public int setAecEnabled(boolean enabled) {
        return 0;
    }

    @Override
    public int getPayloadType(int value) {
        return 0;
    }

    @Override
    public int removeBinding(String first, String second) {
        return 0;
    }

    @Override
    public void setHandsFree(boolean enabled) {
    }

    @Override
    public boolean isAccountOnline(String account) {
        return false;
    }

    @Override
    public NetworkStatistic getNetworkStatistic(String callId) {
        return null;
    }

    @Override
    public int getChannelCount() {
        return 0;
    }

    @Override
    public int getBufferSize() {
        return 0;
    }
}
