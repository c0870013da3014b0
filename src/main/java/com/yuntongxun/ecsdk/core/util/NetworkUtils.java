package com.yuntongxun.ecsdk.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network type that the engine is told: 0 none, 1 wifi, 2 mobile, 3 other.
 */
public final class NetworkUtils {

    /**
     * The last value stored by refreshNetworkState; it starts at 0.
     */
    private static int netType = 0;

    private NetworkUtils() {
    }

    public static void refreshNetworkState(Context context) {
        netType = getNetType(context);
    }

    public static int getNetType(Context context) {
        // With no context there is nothing to query, so it returns the last refreshed value.
        if (context == null) {
            return netType;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // Both a missing network and a network that is not yet connected count as 0.
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
        } catch (SecurityException e) {
            // A SecurityException, as thrown when the app lacks permission to read connectivity,
            // is reported as 3 rather than 0.
            return 3;
        }
    }
}
