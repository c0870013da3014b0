/*
 * Play callback for the hangup tone that only logs an info message when playback finishes.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.ringtone.RingPlayer;

final class HangupPlayListener implements RingPlayer.PlayCallback {

    final NativeVoIPCallService owner;

    HangupPlayListener(NativeVoIPCallService nativeVoIPCallService) {
        this.owner = nativeVoIPCallService;
    }

    @Override
    public final void onPlayFinished() {
        ECLogger.info(NativeVoIPCallService.TAG, "onCallReleased play hangup complete");
    }
}
