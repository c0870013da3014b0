/*
 * Static holder for the application Context and its package name, set through setContext, with
 * helpers that read values from the application's manifest meta-data. Both helpers return 0 or
 * false when no context is set or the package lookup fails.
 */
package com.yuntongxun.ecsdk.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public class AppContext {

    private static Context context;
    private static String packageName;
    public static final String tag = ECLogger.tagFor(AppContext.class);
    private static AppContext instance = new AppContext();

    /**
     * Reads an integer meta-data value of the application.
     */
    public static int getMetaDataInt(String metaKey) {
        if (context == null) {
            return 0;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Bundle.getInt gives 0 for a missing key or a non-int value. The int is turned
                // into a string and parsed back, so any stored int returns unchanged.
                String result = info.metaData.getInt(metaKey) + "";
                return Integer.parseInt(result);
            }
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * A null context clears context but leaves the previous packageName in place.
     */
    public static void setContext(Context appContext) {
        context = appContext;
        if (null != context) {
            packageName = context.getPackageName();
            ECLogger.debug(tag, "setup application context for package: " + packageName);
        }
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Whether the DEBUG_LOG meta-data flag of the application is set.
     */
    public static boolean isDebugLogEnabled() {
        if (context == null) {
            return false;
        }

        try {
            boolean result = false;
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                // Bundle.getBoolean gives false when DEBUG_LOG is absent or not a boolean.
                result = info.metaData.getBoolean("DEBUG_LOG");
            }
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
