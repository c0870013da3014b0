/*
 * Static helpers used across screens: dialling, time formatting, screen size and app version,
 * navigation bar and soft keyboard checks, view-tag parsing and two-finger gesture math. Nothing
 * is kept between calls; every method reads only the context or event it is given. call chooses
 * between an immediate call and the dialer by permission. needsAdjust answers with the same
 * navigation bar test that ImmersiveUtil uses.
 */
package com.zalvenor.www.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.util.Locale;

/** Phone calls, screen and navigation bar, the soft keyboard, version and small number helpers. */
public class PhoneUtils {

	/** Opens the dialer with the number filled in. */
	public static void callPhone(Activity activity, String phone) {
		// ACTION_DIAL needs no permission; the number is appended to "tel:" as given.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/** Calls the number at once where the app may place calls, otherwise opens the dialer. */
	public static void call(Activity activity, String phone) {
		// Without CALL_PHONE, starting ACTION_CALL would throw SecurityException, so that case
		// falls back to the dialer.
		if (activity.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
		} else {
			callPhone(activity, phone);
		}
	}

	/** Milliseconds as "mm:ss". */
	public static String formatDuration(long ms) {
		// Negative input clamps to 0, and minutes aren't capped: 125000 ms gives "02:05" and
		// 3725000 ms gives "62:05".
		long s = Math.max(0, ms) / 1000;
		return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
	}

	public static String formatTime(long ms) {
		return formatDuration(ms);
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		// Both version getters fall back, to "" or 0, when the package info can't be read.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// The catch only covers the checked exception of looking up this app's own package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** Whether the device shows an on-screen navigation bar. */
	public static boolean hasNavigationBar(Context context) {
		Resources res = context.getResources();
		// config_showNavigationBar is a framework resource; when it exists, its value decides
		// directly.
		int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			return res.getBoolean(id);
		}
		// Without that resource, a device with neither a permanent menu key nor a hardware back
		// key is taken to draw its buttons on screen.
		return !ViewConfiguration.get(context).hasPermanentMenuKey() && !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}

	public static void hideNavigationBar(Activity activity) {
		// IMMERSIVE_STICKY lets a swipe show the bar briefly before it hides again.
		// LAYOUT_HIDE_NAVIGATION lays content out as if the bar were absent.
		activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	/** Whether the screen needs its layout resized around the keyboard (devices with a navigation bar). */
	public static boolean needsAdjust(Context context) {
		return hasNavigationBar(context);
	}

	public static void adjustForKeyboard(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	public static void hideSoftInput(Activity activity) {
		// The keyboard is closed through the focused view's window token; with no focus nothing
		// happens.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Whether the keyboard covers part of the activity's window (over a quarter of the screen). */
	public static boolean isSoftInputShown(Context context) {
		// Only an Activity has a window to measure, so any other context returns false.
		if (!(context instanceof Activity)) {
			return false;
		}
		View decor = ((Activity) context).getWindow().getDecorView();
		Rect r = new Rect();
		decor.getWindowVisibleDisplayFrame(r);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The visible frame ends where the keyboard begins. On a 1920 px screen with a frame
		// bottom of 1100, the 820 px gap exceeds 480 px, so the keyboard counts as shown.
		return dm.heightPixels - r.bottom > dm.heightPixels / 4;
	}

	/** A list position carried in a view tag; -1 when there is none. */
	public static int parseIndex(Object tag) {
		// An Integer tag is used as it is; others go through toString, so "3" gives 3 while "abc"
		// and null give -1.
		if (tag instanceof Integer) {
			return (Integer) tag;
		}
		try {
			return tag == null ? -1 : Integer.parseInt(tag.toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public static int toInt(Object tag) {
		return parseIndex(tag);
	}

	/** Distance between the first two fingers. */
	public static float spacing(MotionEvent event) {
		// Uses pointer indexes 0 and 1, so the event must carry at least two pointers; midPoint
		// has the same need.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Point halfway between the first two fingers. */
	public static PointF midPoint(MotionEvent event) {
		return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
