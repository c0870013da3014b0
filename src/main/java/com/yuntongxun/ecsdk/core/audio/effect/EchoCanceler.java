/*
 * Wraps the platform acoustic echo canceller attached to one recorder's audio session. The
 * constructor creates it only when the device reports it available, and enable() turns it on and
 * reports success.
 */
package com.yuntongxun.ecsdk.core.audio.effect;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public class EchoCanceler {
    private static final String logTag = ECLogger.tagFor(EchoCanceler.class);
    private AcousticEchoCanceler canceler = null;

    /**
     * Dereferences audioRecord only when the effect is available, so a null recorder fails only on
     * such devices.
     */
    public EchoCanceler(AudioRecord audioRecord) {
        if (AcousticEchoCanceler.isAvailable()) {
            this.canceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        }
    }

    public static boolean isSupported() {
        return AcousticEchoCanceler.isAvailable();
    }

    /**
     * True only when setEnabled returns 0. A missing effect or a non-zero status gives false, and
     * exceptions are logged at verbose level, which the logger drops unless its level is 0.
     */
    public final boolean enable() {
        try {
            if (this.canceler != null) {
                int enableRet = this.canceler.setEnabled(true);
                if (enableRet != 0) {
                    ECLogger.info(logTag, "[setEnable] CCPAcousticEchoCanceler setEnable failed " + enableRet);
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            ECLogger.verbose(logTag, "[setEnable] Enable Error " + e.getLocalizedMessage());
        }
        return false;
    }
}
