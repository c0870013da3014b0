/*
 * Plain static fields with no locking. They live only in memory, so every value returns to its
 * initial one when the process restarts.
 */
package com.zalvenor.www.util;

import android.graphics.drawable.Drawable;

/** State shared by the screens while the app runs. */
public class AppConfig {

	/** Tab of the order list: "10", "3", "2" or "210"; other screens set it before opening the list. */
	public static String defaultTab = "10";
	/** "1" when the station shows its own WeChat QR code (userToken holds its content), else "0". */
	public static String selectedIndex = "0";
	/**
	 * Starts as an empty string rather than null, so it can be read without a null check.
	 */
	public static String userToken = "";
	/** Icon of the WeChat QR entry on the home grid. */
	public static Drawable placeholderImage;
	public static boolean imageLoaded;
	/** Whether a Zicox (XT) or a QR label printer is connected. */
	public static boolean zpConnected;
	/**
	 * Set apart from zpConnected, so both printer kinds can be marked connected at once.
	 */
	public static boolean qrConnected;
	/** Whether the new-order popup is showing. */
	public static boolean guideShown;
	/** Whether text recognition from photos is ready (the picture entries need it). */
	public static boolean nightMode;
	public static boolean debugMode;
	public static boolean vipEnabled;
	/** Folder for compressed photos; set by the application at start. */
	public static String imageDir;
}
