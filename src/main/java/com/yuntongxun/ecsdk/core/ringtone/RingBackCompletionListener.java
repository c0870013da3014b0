/*
 * Handles the end of a tone started by RingPlayer.playTone. It stops and releases the owner's
 * shared MediaPlayer, nulling the field even when stop or release throws, and marks the ring state
 * when more than 70 s have passed since the start time. It then notifies the RingFinishedCallback
 * and nulls it, so one registration is told once.
 */
package com.yuntongxun.ecsdk.core.ringtone;

import android.media.MediaPlayer;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

/**
 * 回铃音播放完成之后，释放资源对象
 */
final class RingBackCompletionListener implements
        MediaPlayer.OnCompletionListener {

    final RingPlayer owner;

    RingBackCompletionListener(RingPlayer container) {
        owner = container;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        if (owner.mMediaPlayer != null) {
            try {
                owner.mMediaPlayer.stop();
                owner.mMediaPlayer.release();
            } catch (Exception e) {
                ECLogger.warn(RingPlayer.TAG,
                        "RingBackTone MediaPlayer OnCompletionListener Exception");
                ECLogger.errorWithThrowable(RingPlayer.TAG, e, "RingBackTone MediaPlayer OnCompletionListener, ");
            } finally {
                owner.mMediaPlayer = null;
            }
        }

        if (StringUtils2.nowMillis() - owner.mStartTimeMs > 70000) {
            owner.mRingState = 4;
        }

        if (owner.mRingFinishedCallback != null) {
            owner.mRingFinishedCallback.onRingFinished();
            owner.mRingFinishedCallback = null;
        }

    }

}
