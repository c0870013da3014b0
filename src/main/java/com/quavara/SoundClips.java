/*
 * Hands out a player that loads both clips into its own SoundPool when it is constructed, then
 * plays them by clip index. getPlayer and load each build a new player, so every caller owns one
 * pool and must release it.
 */
package com.quavara;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;

import com.zalvenor.www.R;

/**
 * Short tones of the scanning screens: clip 0 is the scan beep, clip 1 the success tone.
 */
public class SoundClips {

	public interface Player {
		void play(int clip);

		void playClip(int clip);

		void release();
	}

	public static Player getPlayer(Activity activity) {
		return new PoolPlayer(activity);
	}

	public static Player load(Activity activity) {
		return getPlayer(activity);
	}

	private static class PoolPlayer implements Player {
		/**
		 * Up to two clips can sound at once.
		 */
		private final SoundPool pool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		private final int[] sounds;

		PoolPlayer(Activity activity) {
			sounds = new int[]{pool.load(activity, R.raw.scan, 1), pool.load(activity, R.raw.successed, 1)};
		}

		@Override
		public void play(int clip) {
			// Indexes outside 0..1 are ignored rather than throwing.
			if (clip >= 0 && clip < sounds.length) {
				pool.play(sounds[clip], 1f, 1f, 1, 0, 1f);
			}
		}

		@Override
		public void playClip(int clip) {
			play(clip);
		}

		@Override
		public void release() {
			pool.release();
		}
	}
}
