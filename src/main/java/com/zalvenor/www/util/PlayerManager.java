/*
 * Keeps at most one MediaPlayer in a shared instance. play releases any current player, prepares
 * the new source asynchronously and starts it when ready. Completion or stop releases the player
 * and clears the field.
 */
package com.zalvenor.www.util;

import android.media.MediaPlayer;

import java.io.IOException;

/** Plays one recording at a time (a file path or URL). */
public class PlayerManager {

	private static PlayerManager instance;
	private MediaPlayer player;

	public static PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	/** Stops what is playing and plays source. */
	public void play(String source) {
		stop();
		player = new MediaPlayer();
		try {
			player.setDataSource(source);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			// prepareAsync returns at once and playback begins in onPrepared, so isPlaying is
			// false until then.
			player.prepareAsync();
		} catch (IOException | IllegalArgumentException | IllegalStateException e) {
			e.printStackTrace();
			stop();
		}
	}

	public boolean isPlaying() {
		try {
			return player != null && player.isPlaying();
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public void stop() {
		if (player != null) {
			try {
				// stop throws IllegalStateException before preparation finishes; release still
				// runs afterwards.
				player.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			player.release();
			player = null;
		}
	}

	public void release() {
		stop();
	}
}
