/*
 * Reads and writes one private preferences file. The Java type of the value picks the getter or
 * putter.
 */
package com.yuntongxun.ecsdk.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Connection settings kept in shared preferences; values are Integer or String.
 */
public final class SettingsStore {

    private static final String NAME = "ecsdk_settings";

    private SettingsStore() {
    }

    public static Object get(Context context, String key, Object def) {
        if (context == null) {
            return def;
        }
        SharedPreferences p = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Reads an int only when the default is an Integer. Reading a key stored as a String this
        // way makes SharedPreferences throw ClassCastException.
        if (def instanceof Integer) {
            return p.getInt(key, (Integer) def);
        }
        // Other defaults are read as strings, so a Long default of 5 comes back as the String "5".
        return p.getString(key, def == null ? null : String.valueOf(def));
    }

    public static void put(Context context, String key, Object value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor e = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit();
        // Only Integer is stored as an int. A Long or Boolean is written as its String form.
        if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else {
            e.putString(key, value == null ? null : String.valueOf(value));
        }
        // apply() writes to disk in the background, and a get right after already sees the new
        // value.
        e.apply();
    }
}
