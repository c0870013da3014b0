/*
 * Handles the end of the one-shot tone started by RingPlayer.playVibrateOnce. It stops and
 * releases the owner's shared MediaPlayer and nulls the field, and marks the ring state when more
 * than 70 s have passed since the start time. It then delivers the owner's PlayCallback and nulls
 * it right after the call.
 */
package com.yuntongxun.ecsdk.core.ringtone;

import android.media.MediaPlayer;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

/**
 * 挂断音播放完成之后，释放资源对象
 */
final class HangUpRingCompletionListener implements MediaPlayer.OnCompletionListener {

	final RingPlayer owner;

	HangUpRingCompletionListener(RingPlayer container) {
		owner = container;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {

		ECLogger.debug(RingPlayer.TAG,
				"PlayHangUpRing MediaPlayer onCompletion");
		if (owner.mMediaPlayer != null) {
			try {
				ECLogger.debug(RingPlayer.TAG,
						"PlayHangUpRing MediaPlayer onCompletion stop mediaplayer");
				owner.mMediaPlayer.stop();
				owner.mMediaPlayer.release();
			} catch (Exception e) {
				ECLogger.debug(RingPlayer.TAG,
						"PlayHangUpRing MediaPlayer OnCompletionListener Exception");
				ECLogger.errorWithThrowable(RingPlayer.TAG, e,
						"PlayHangUpRing MediaPlayer OnCompletionListener, ");

			} finally {
				// release ring resource.
				owner.mMediaPlayer = null;
				if (owner.mPlayCallback != null) {
					owner.mPlayCallback.onPlayFinished();
					owner.mPlayCallback = null;
				}
			}

		}

		if (StringUtils2.nowMillis() - owner.mStartTimeMs > 70000) {
			owner.mRingState = 4;
		}
		ECLogger.debug(RingPlayer.TAG,
				"RingPlayer setOnCompletionListener onCompletion");

		// A callback is still set here only when the owner's player was already null, because the
		// finally block above would otherwise have delivered and cleared it.
		if (owner.mPlayCallback != null) {
			owner.mPlayCallback.onPlayFinished();
			owner.mPlayCallback = null;
		}
	}

}
