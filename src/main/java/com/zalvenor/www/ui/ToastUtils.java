/*
 * Every toast passes through show(Context, CharSequence), which ignores null input and moves the
 * toast onto the main thread when needed. Every activity start passes through
 * startActivity(Context, Class).
 */
package com.zalvenor.www.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts and plain Activity starts. The app calls these under several names; they all come here.
 */
public class ToastUtils {

	/**
	 * Bound to the main looper, so toasts asked for from worker threads are posted there.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void show(final Context context, final CharSequence text) {
		if (context == null || text == null) {
			return;
		}
		// On the main thread the toast shows at once; elsewhere it is posted and shown later,
		// always as a short toast.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void show(Context context, int resId) {
		if (context != null) {
			// The string is looked up on the caller's thread, before any posting.
			show(context, context.getString(resId));
		}
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}

	public static void showText(Context context, String text) {
		show(context, text);
	}

	public static void showMessage(Context context, String text) {
		show(context, text);
	}

	public static void showToastRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showToastById(Context context, int resId) {
		show(context, resId);
	}

	public static void showRes(Context context, int resId) {
		show(context, resId);
	}

	public static void showResource(Context context, int resId) {
		show(context, resId);
	}

	public static void showTextRes(Context context, int resId) {
		show(context, resId);
	}

	public static void startActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		// A start from a non-Activity context, such as the application, needs
		// FLAG_ACTIVITY_NEW_TASK, so the flag is added only then.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openActivity(Context context, Class<?> cls) {
		startActivity(context, cls);
	}

	public static void launch(Context context, Class<?> cls) {
		startActivity(context, cls);
	}

	public static void navigate(Context context, Class<?> cls) {
		startActivity(context, cls);
	}

	public static void navigateTo(Context context, Class<?> cls) {
		startActivity(context, cls);
	}

	public static void toActivity(Context context, Class<?> cls) {
		startActivity(context, cls);
	}
}
