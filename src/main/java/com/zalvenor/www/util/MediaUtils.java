/*
 * Plays a short vibration and two notification sounds from the app's raw resources through static
 * methods. They all use a static context that is set by the first getInstance or init call, or by
 * any direct constructor call, so one of those must run before any player is used.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.zalvenor.www.R;

public class MediaUtils {
	private static MediaUtils instance;
	private static Context context;
	private static Vibrator vibrator = null;

	public MediaUtils(Context context) {
		this.context = context;
	}

	public static MediaUtils getInstance(Context context) {
		if (instance == null) {
			instance = new MediaUtils(context);
		}
		return instance;
	}

	public static void vibrate() {
		if (vibrator == null) {
			vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		}
		// Zero delay, then 100 ms on; -1 means the pattern does not repeat.
		long[] pattern = { 0, 100 };
		vibrator.vibrate(pattern, -1);
	}

	public static void playRingtone() {
		Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_1e);
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}

	public static void playAlarm() {
		Uri notification = Uri.parse("android.resource://" + context.getPackageName() + "/2131492903");
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}

	/** Stores the context for the static players (as getInstance does). */
	public static void init(Context context) {
		getInstance(context);
	}

}
