/*
 * Wraps the platform automatic gain control attached to one recorder's audio session. The
 * constructor creates it only when available, and enable() switches it on and reports whether that
 * worked.
 */
package com.yuntongxun.ecsdk.core.audio.effect;

import android.media.AudioRecord;
import android.media.audiofx.AutomaticGainControl;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public class GainControl {
    private static final String logTag = ECLogger.tagFor(GainControl.class);
    private AutomaticGainControl gainControl = null;

    public GainControl(AudioRecord audioRecord) {
        if (AutomaticGainControl.isAvailable()) {
            this.gainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
        }
    }

    public static boolean isSupported() {
        return AutomaticGainControl.isAvailable();
    }

    /**
     * Succeeds only on a status of 0. A null effect or a non-zero status falls through to false,
     * and exceptions are logged at verbose level, which is hidden unless the level is 0.
     */
    public final boolean enable() {
        try {
            if (this.gainControl != null) {
                int enableRet = this.gainControl.setEnabled(true);
                if (enableRet != 0) {
                    ECLogger.info(logTag, "[setEnable] CCPAutomaticGainControl setEnable failed " + enableRet);
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            ECLogger.verbose(logTag, "[setEnable] Enable Error " + e.getLocalizedMessage());
        }
        return false;
    }
}
