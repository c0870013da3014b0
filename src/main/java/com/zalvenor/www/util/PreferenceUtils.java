/*
 * Wraps two private preference files. The typed getters and setters read and write "user_set"
 * through a static context that init, getInstance or the constructor sets, so one of them must run
 * before any of these calls. The plain names such as getString only forward to the methods ending
 * in 2. The list helpers take a context on each call and keep a string list in
 * "SharedPrefsStrList" as a count under key+"size" and one entry per index under key+index. Every
 * write commits synchronously.
 */
package com.zalvenor.www.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/** 偏好设定 **/
public class PreferenceUtils {
	public static final String LIST_PREFS_NAME = "SharedPrefsStrList";
	private static PreferenceUtils instance;
	/**
	 * Shared by all instances; each constructor call overwrites it.
	 */
	private static Context context;

	public PreferenceUtils(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance only once, so a context passed later is ignored.
	 */
	public static PreferenceUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PreferenceUtils(context);
		}
		return instance;
	}

	public static String getString2(String key, String defvalue) {
		// Each call opens the file by name again rather than caching it.
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return sharedata.getString(key, defvalue);
	}

	public static void putString2(String key, String value) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		sharedata.edit().putString(key, value).commit();
	}

	public static boolean getBoolean2(String key, boolean defvalue) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return sharedata.getBoolean(key, defvalue);
	}

	public static boolean contains2(String key) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return sharedata.contains(key);
	}

	public static void putBoolean2(String key, boolean value) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		sharedata.edit().putBoolean(key, value).commit();
	}

	public static void putInt2(String key, int value) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		sharedata.edit().putInt(key, value).commit();
	}

	public static int getInt2(String key, int defvalue) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return sharedata.getInt(key, defvalue);
	}

	public static void putFloat2(String key, float value) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		sharedata.edit().putFloat(key, value).commit();
	}

	public static float getFloat2(String key, float defvalue) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return sharedata.getFloat(key, defvalue);
	}

	public static void putLong2(String key, long value) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		sharedata.edit().putLong(key, value).commit();
	}

	public static long getLong2(String key, long defvalue) {
		SharedPreferences sharedata = context.getSharedPreferences("user_set", Context.MODE_PRIVATE);
		return sharedata.getLong(key, defvalue);
	}

	/**
	 * 清空
	 * 
	 * @param sharedPreferences
	 */
	public static void clearPreferences(Context context, SharedPreferences sharedPreferences) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
	}

	private static void saveInt(Context context, String key, int value) {
		// The list helpers use a separate file.
		SharedPreferences perf = context.getSharedPreferences(LIST_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = perf.edit();
		prefsPrivateEditor.putInt(key, value);
		prefsPrivateEditor.commit();
	}

	private static void saveString(Context context, String key, String value) {
		SharedPreferences perf = context.getSharedPreferences(LIST_PREFS_NAME, Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsPrivateEditor = perf.edit();
		prefsPrivateEditor.putString(key, value);
		prefsPrivateEditor.commit();
	}

	/**
	 * @param context
	 * @param key
	 *            名称
	 * @param values
	 *            保存项
	 */
	public static void saveStringList(Context context, String key, List<String> values) {
		if (null == values) {
			return;
		}

		// Clearing first drops old entries beyond the new length, e.g. saving two values over a
		// five-value list removes indices 2 to 4.
		clearStringList(context, key);
		int size = values.size();
		// For key "tags" and ["a", "b"] this writes tagssize=2, tags0=a and tags1=b.
		saveInt(context, key + "size", size);
		for (int i = 0; i < size; i++) {
			String v = values.get(i);
			saveString(context, key + i, v);
		}
	}

	private static int loadInt(Context context, String key, int defValue) {
		SharedPreferences prefs = context.getSharedPreferences(LIST_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getInt(key, defValue);
	}

	private static String loadString(Context context, String key, String defValue) {
		SharedPreferences prefs = context.getSharedPreferences(LIST_PREFS_NAME, Context.MODE_PRIVATE);
		return prefs.getString(key, defValue);
	}

	public static List<String> getStringList(Context context, String key) {
		List<String> values = new ArrayList<String>();
		// A missing count reads as 0, so an unknown key gives an empty list, never null; a missing
		// entry comes back as null.
		int size = loadInt(context, key + "size", 0);
		for (int i = 0; i < size; i++) {
			String value = loadString(context, key + i, null);
			values.add(value);
		}

		return values;
	}

	public static void clearStringList(Context context, String key) {
		int size = loadInt(context, key + "size", 0);
		// With no stored count nothing is removed, even if indexed entries exist.
		if (size == 0) {
			return;
		} else {
			removeKey(context, key + "size");
		}
		for (int i = 0; i < size; i++)
			removeKey(context, key + i);
	}

	public static void removeString(Context context, String key, String value) {
		int size = loadInt(context, key + "size", 0);
		if (size == 0) {
			return;
		} else {
			// Removes every entry equal to value, which must not be null. It collects the matches,
			// removes them from the loaded list and rewrites the whole list with saveStringList,
			// e.g. [a, b, a] without a is saved as [b] with size 1.
			List<String> values = getStringList(context, key);
			List<String> tmp = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				if (value.equals(values.get(i)) && i >= 0 && i < size) {
					tmp.add(values.get(i));
					removeKey(context, key + i);
					// These per-match writes are followed by the full rewrite below, which clears
					// keys by the count saved here before writing the remaining entries.
					saveInt(context, key + "size", size - 1);
				}
			}
			values.removeAll(tmp);
			saveStringList(context, key, values);
		}
	}

	/**
	 * Only affects the list file, not user_set.
	 */
	public static void removeKey(Context context, String key) {
		SharedPreferences perf = context.getSharedPreferences(LIST_PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = perf.edit();
		prefsPrivateEditor.remove(key);
		prefsPrivateEditor.commit();
	}

	/** Stores the application's context for the accessors; the Application calls it first. */
	public static void init(Context context) {
		// Unlike getInstance, this replaces any existing instance and context on every call.
		instance = new PreferenceUtils(context.getApplicationContext());
	}

	/**
	 * This name and the next two read the same user_set string as getString2.
	 */
	public static String getString(String key, String defvalue) {
		return getString2(key, defvalue);
	}

	public static String getPreString2(String key, String defvalue) {
		return getString2(key, defvalue);
	}

	public static String getPrefString(String key, String defvalue) {
		return getString2(key, defvalue);
	}

	public static void putString(String key, String value) {
		putString2(key, value);
	}

	public static boolean getBoolean(String key, boolean defvalue) {
		return getBoolean2(key, defvalue);
	}

	public static void putBoolean(String key, boolean value) {
		putBoolean2(key, value);
	}

	public static int getInt(String key, int defvalue) {
		return getInt2(key, defvalue);
	}

	public static void putInt(String key, int value) {
		putInt2(key, value);
	}

	/**
	 * These three forward to the list helpers above.
	 */
	public static List<String> getList(Context context, String key) {
		return getStringList(context, key);
	}

	public static void putList(Context context, String key, List<String> values) {
		saveStringList(context, key, values);
	}

	public static void removeFromList(Context context, String key, String value) {
		removeString(context, key, value);
	}

}
