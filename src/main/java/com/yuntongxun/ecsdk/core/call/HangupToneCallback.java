/*
 * Play-finished callback that only clears the owning service's hang-up-playing state; unlike
 * HangupReleaseTask, it does not release the call.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.ringtone.RingPlayer;

/**
 * Marks the hang-up tone as finished.
 */
final class HangupToneCallback implements RingPlayer.PlayCallback {

    final NativeVoIPCallService owner;

    HangupToneCallback(NativeVoIPCallService owner) {
        this.owner = owner;
    }

    @Override
    public void onPlayFinished() {
        NativeVoIPCallService.clearHangupPlaying(owner);
    }
}
