/*
 * Handles the end of one pass of a ring started by RingPlayer.playWithVibration, which always
 * turns looping off. It stops and releases the owner's shared MediaPlayer and nulls the field even
 * if stop or release throws. It marks the ring state once more than 70 s have passed since the
 * owner's start time. While the owner's isStarted flag is set, it posts a replay of the same
 * source, so repeated ringing is a chain of fresh players.
 */
package com.yuntongxun.ecsdk.core.ringtone;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

final class CustomRingCompletionListener implements MediaPlayer.OnCompletionListener {

	final RingPlayer owner;
	
	final Uri uri;
	final AssetFileDescriptor descriptor;
	final long delayMs;
	final boolean looping;
	final int streamType;
	
	CustomRingCompletionListener(RingPlayer container, AssetFileDescriptor desc, Uri uri, long delay, boolean isLoop, int msgWhat) {
		owner = container;
		
		descriptor = desc;
		this.uri = uri;
		this.delayMs = delay;
		this.looping = isLoop;
		this.streamType = msgWhat;
	}

	@Override
	public final void onCompletion(MediaPlayer mediaPlayer) {
		if (owner.mMediaPlayer != null) {
			try {
				owner.mMediaPlayer.stop();
				owner.mMediaPlayer.release();
			} catch (Exception e) {
				ECLogger.warn(RingPlayer.TAG,
						"PlayCustomRing MediaPlayer onCompletion Exception");
				ECLogger.errorWithThrowable(
						RingPlayer.TAG,
						e,
						"PlayCustomRing MediaPlayer OnCompletionListener, ");
			} finally {
				owner.mMediaPlayer = null;
			}
		}
		if (StringUtils2.nowMillis() - owner.mStartTimeMs > 70000) {
			owner.mRingState = 4;
		}
		// still playing: schedule the next round after the delay
		if (owner.isStarted) {
			// The task carries the same descriptor or uri and the same delay. Its
			// playWithVibration call builds a new listener with these values, so each pass ends by
			// scheduling the next one delayMs later.
			owner.mRetryTask = owner.new RetryPlayTask(descriptor, uri, delayMs, looping, streamType);
			owner.mHandler.postRunnableDelayed(owner.mRetryTask, delayMs);
		}
	}
}
