/*
 * Turns on the platform echo canceller, automatic gain control and noise suppressor for one
 * recorder's audio session, through the EchoCanceler, GainControl and NoiseSuppression wrappers.
 * Each wrapper is built on the recorder and enabled only when its effect is reported available.
 */
package com.yuntongxun.ecsdk.core.audio.effect;

import android.media.AudioRecord;
import android.os.Build;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public class AudioPreProcessor {
    private static final String logTag = ECLogger.tagFor(AudioPreProcessor.class);

    /**
     * Returns true whenever the API level is at least 16 and the recorder is non-null, even if no
     * effect was enabled, because the enable() results are ignored. Any exception is logged and
     * yields false.
     */
    public static boolean enableEffects(AudioRecord audioRecord) {
        boolean isMin16OS = false;
        try {
            ECLogger.info(logTag, "[AudioPreProcess - init] The current SDK version number " + Build.VERSION.SDK_INT);
            // The android.media.audiofx effect classes used by the wrappers need API 16, so older
            // devices return false without touching them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                isMin16OS = true;
            } else {
                isMin16OS = false;
            }
            if (isMin16OS) {
                if (audioRecord == null) {
                    ECLogger.info(logTag, "[AudioPreProcess - init] AudioRecord is null");
                    return false;
                }
                // Effects are skipped on devices reporting the "alps" brand
                if (!Build.BRAND.equalsIgnoreCase("alps")) {
                    EchoCanceler canceler = new EchoCanceler(audioRecord);
                    if (EchoCanceler.isSupported()) {
                        canceler.enable();
                    }
                }
                if (!Build.BRAND.equalsIgnoreCase("alps")) {
                    GainControl gainControl = new GainControl(audioRecord);
                    if (GainControl.isSupported()) {
                        gainControl.enable();
                    }
                }
                if (!Build.BRAND.equalsIgnoreCase("alps")) {
                    NoiseSuppression noiseSuppression = new NoiseSuppression(audioRecord);
                    if (NoiseSuppression.isSupported()) {
                        noiseSuppression.enable();
                    }
                }
                // Also reached on "alps" devices, where all three blocks are skipped.
                return true;
            }
            return false;
        } catch (Exception e) {
            ECLogger.errorWithThrowable(logTag, e, "get Exception");
        }
        return false;
    }
}
