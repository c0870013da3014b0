/*
 * Stores two boot settings, an enabled flag and an action string, in the private
 * shared-preferences file ecsdk_boot. Both mode getters return MODE_PRIVATE. A null context makes
 * either setter return without writing anything.
 */
package com.yuntongxun.ecsdk.booter;

import android.content.Context;

/**
 * Whether the SDK restarts with the app, and the shared-preferences mode it uses.
 */
public final class AppBooter {

    private static final String PREFS = "ecsdk_boot";

    private AppBooter() {
    }

    public static int getSharedPreferencesMode() {
        return Context.MODE_PRIVATE;
    }

    public static int getPrefsMode() {
        return Context.MODE_PRIVATE;
    }

    public static void setBootEnabled(Context context, boolean enabled) {
        if (context != null) {
            // apply updates the in-memory preferences at once and writes them to disk in the
            // background, so this call does not block the caller.
            context.getSharedPreferences(PREFS, getPrefsMode()).edit().putBoolean("enabled", enabled).apply();
        }
    }

    public static void setBootAction(Context context, String action) {
        if (context != null) {
            context.getSharedPreferences(PREFS, getPrefsMode()).edit().putString("action", action).apply();
        }
    }
}
