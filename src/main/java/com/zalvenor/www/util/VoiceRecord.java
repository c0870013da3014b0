/*
 * Passes every call straight to VoiceManager's static methods and shared instance, adding no state
 * or behaviour of its own.
 */
package com.zalvenor.www.util;

import android.content.Context;

import com.zalvenor.www.bean.Sound;

import java.util.List;

/** VoiceManager under the name the sound template page uses. */
public class VoiceRecord {

	public static VoiceManager getInstance() {
		return VoiceManager.getInstance();
	}

	public static String getVoicePath(String file) {
		return VoiceManager.getVoicePath(file);
	}

	/**
	 * The type parameter lets a List of a Sound subclass be passed as it is, where a List<Sound>
	 * parameter would not accept it.
	 */
	public static <T extends Sound> void saveSounds(Context context, List<T> sounds) {
		VoiceManager.saveSounds(context, sounds);
	}

	public static List<Sound> getSounds(Context context) {
		return VoiceManager.getSounds(context);
	}

	public static String encodeFileBase64(String path) {
		return VoiceManager.encodeFileBase64(path);
	}
}
