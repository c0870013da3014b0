/*
 * Singleton whose callbacks only write each operation's error code to the Android log under the
 * tag PushResultHandler, adding the alias for alias operations.
 */
package com.zalvenor.www.service;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushMessage;

/**
 * Logs the answers of the JPush alias, tag and mobile-number operations that PushMessageReceiver
 * receives.
 */
public class PushResultHandler {
	private static final String TAG = "PushResultHandler";
	/**
	 * Created eagerly when the class loads, so getInstance() always returns the same object.
	 */
	private static final PushResultHandler instance = new PushResultHandler();

	public static PushResultHandler getInstance() {
		return instance;
	}

	public void onAliasOperatorResult(Context context, JPushMessage message) {
		Log.i(TAG, "alias " + message.getAlias() + " result " + message.getErrorCode());
	}

	public void onCheckTagOperatorResult(Context context, JPushMessage message) {
		Log.i(TAG, "tag check result " + message.getErrorCode());
	}

	public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
		Log.i(TAG, "mobile number result " + message.getErrorCode());
	}
}
