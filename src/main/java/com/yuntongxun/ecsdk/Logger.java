/*
 * Routes log calls to android.util.Log under the tag prefix "Logger.", with v, d, i, w and e each
 * forwarding a fixed priority to print. Output happens only while the private disabled flag is
 * false; otherwise every call returns without logging.
 */
package com.yuntongxun.ecsdk;

import android.util.Log;

public class Logger {
    public static final int MB = 2147483647 - 100;
    public static final int MB_HALF = 1073741773;
    public static final String TAG = "Logger.";
    private static boolean disabled = true;

    public static void d(String tag, String msg) {
        print(3, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(6, tag, msg);
    }

    /**
     * Builds a tag string from a class. A null class gives just "ECVideo.", and a class whose
     * simple name is Foo gives "ECVideo.Foo".
     */
    public static String getLogger(Class<?> cls) {
        if (cls == null) {
            return "ECVideo.";
        }
        return "ECVideo." + cls.getSimpleName();
    }

    public static void i(String tag, String msg) {
        print(4, tag, msg);
    }

    /**
     * Priorities 2 to 6 match Log.VERBOSE through Log.ERROR, and any other value falls back to
     * debug output.
     */
    public static void print(int priority, String tag, String msg) {
        if (!disabled) {
            switch (priority) {
                case 2:
                    Log.v(TAG + tag, msg);
                    return;
                case 3:
                    Log.d(TAG + tag, msg);
                    return;
                case 4:
                    Log.i(TAG + tag, msg);
                    return;
                case 5:
                    Log.w(TAG + tag, msg);
                    return;
                case 6:
                    Log.e(TAG + tag, msg);
                    return;
                default:
                    Log.d(TAG + tag, msg);
                    return;
            }
        }
    }

    public static void v(String tag, String msg) {
        print(2, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(5, tag, msg);
    }
}
