/*
 * Static helpers that push audio processing settings to the native VoIP layer and read them back.
 * A native mode is an offset within the AudioMode constants for each type: toNativeMode subtracts
 * 10 for noise suppression or 5 for echo cancellation, and getAudioMode adds the same amount and
 * clamps the result into the enum. applyDefaultConfig turns on DTX, echo cancellation in EC_Aecm
 * mode, and codec NACK.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.ECVoIPSetupManager.AudioMode;
import com.yuntongxun.ecsdk.ECVoIPSetupManager.AudioType;
import com.yuntongxun.ecsdk.core.jni.IVoIPNative;
import com.yuntongxun.ecsdk.core.log.ECLogger;

/**
 * 语音通话音频配置
 */
public class VoipAudioConfig {

    private static final String logTag = ECLogger.tagFor(VoipAudioConfig.class);

    public static boolean isSupported() {
        return false;
    }

    public static void applyDefaultConfig() {
        IVoIPNative.setDtxEnabled(true);
        setAudioConfig(AudioType.AUDIO_EC, true, AudioMode.EC_Aecm);
        IVoIPNative.setCodecNack(true, true);
    }

    private static int toNativeMode(AudioType audioType, AudioMode audioMode) {
        int newAudioMode = audioMode.ordinal();
        int start;
        int delta;
        if (audioType == AudioType.AUDIO_NS) {
            start = AudioMode.NS_VeryHighSuppression.ordinal();
            delta = 10;
        } else if (audioType == AudioType.AUDIO_EC) {
            start = AudioMode.EC_Aecm.ordinal();
            delta = 5;
        } else {
            // Types other than noise suppression and echo cancellation pass the ordinal through
            // unchanged.
            return newAudioMode;
        }
        // An ordinal below the offset would give a negative native value, so the type's first mode
        // is used instead.
        if (audioMode.ordinal() < delta) {
            newAudioMode = start;
        }
        return newAudioMode - delta;
    }

    /**
     * 设置语音通话音频相关配置，回声消除、降噪 模式
     */
    public static int setAudioConfig(AudioType audioType, boolean enable, AudioMode audioMode) {
        // Null input returns -1 without calling native code.
        if (audioType == null || audioMode == null) {
            ECLogger.error(logTag, "set audio config error AudioType %s , mode %s ", audioType, audioMode);
            return -1;
        }
        int mode = toNativeMode(audioType, audioMode);
        int ret = IVoIPNative.setAudioConfigEnabled(audioType.ordinal(), enable, mode);
        ECLogger.debug(logTag, "set audio config type %s , enable %b , mode %s , ret %d ", audioType, enable, audioMode, ret);
        return ret;
    }

    /**
     * 获取音频算法类型配置
     */
    public static AudioMode getAudioMode(AudioType audioType) {
        AudioMode audioMode = null;
        if (audioType != null) {
            int ns = IVoIPNative.getAudioConfigMode(audioType.ordinal());
            AudioMode[] audioModes = AudioMode.values();
            if (audioType == AudioType.AUDIO_EC) {
                ns += 5;
            } else if (audioType == AudioType.AUDIO_NS) {
                ns += 10;
            }
            // Clamping keeps out-of-range native values from indexing past the array, so values
            // past the end map to the last mode.
            if (ns < 0) {
                ns = 0;
            }
            if (ns >= audioModes.length) {
                ns = audioModes.length - 1;
            }
            audioMode = audioModes[ns];
            ECLogger.debug(logTag, "form audio mode value %s ", audioMode);
        }
        ECLogger.debug(logTag, "get audio config %s , mode %s ", audioMode);
        return audioMode;
    }
}
