/*
 * A MediaPlayer error handler that logs the codes, stops the owning RingPlayer and reports the
 * play as finished.
 */
package com.yuntongxun.ecsdk.core.ringtone;

import android.media.MediaPlayer;

import com.yuntongxun.ecsdk.core.log.ECLogger;

/**
 * A tone that fails to play is stopped, and the play callback is told it has finished.
 */
class CustomRingErrorListener implements MediaPlayer.OnErrorListener {

    final RingPlayer owner;

    CustomRingErrorListener(RingPlayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ECLogger.error(RingPlayer.TAG, "tone error what %d extra %d", what, extra);
        owner.stop();
        if (owner.mPlayCallback != null) {
            // The callback is cleared before it is invoked, so it fires at most once. A callback
            // that sets a new mPlayCallback inside onPlayFinished keeps that new one.
            RingPlayer.PlayCallback cb = owner.mPlayCallback;
            owner.mPlayCallback = null;
            cb.onPlayFinished();
        }
        return true;
    }
}
