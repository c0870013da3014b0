/*
 * Wraps the platform noise suppressor for one recorder's audio session. The constructor creates it
 * only when the device reports it available, and enable() turns it on, returning whether the
 * effect accepted the request.
 */
package com.yuntongxun.ecsdk.core.audio.effect;

import android.media.AudioRecord;
import android.media.audiofx.NoiseSuppressor;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public class NoiseSuppression {
    private static final String logTag = ECLogger.tagFor(NoiseSuppression.class);
    private NoiseSuppressor suppressor = null;

    /**
     * getAudioSessionId is read only inside the availability check, so a null recorder throws only
     * where the suppressor exists.
     */
    public NoiseSuppression(AudioRecord audioRecord) {
        if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
            this.suppressor = android.media.audiofx.NoiseSuppressor.create(audioRecord.getAudioSessionId());
        }
    }

    public static boolean isSupported() {
        return android.media.audiofx.NoiseSuppressor.isAvailable();
    }

    /**
     * Status 0 means success. Any other status, a suppressor that was never created, or a caught
     * exception all give false, with the failure logged at info or verbose level.
     */
    public final boolean enable() {
        try {
            if (this.suppressor != null) {
                int enableRet = this.suppressor.setEnabled(true);
                if (enableRet != 0) {
                    ECLogger.info(logTag, "[CCPNoiseSuppressor - setEnable] CCPNoiseSuppressor setEnable failed " + enableRet);
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            ECLogger.verbose(logTag, "[CCPNoiseSuppressor - setEnable] Enable Error " + e.getLocalizedMessage());
        }
        return false;
    }
}
