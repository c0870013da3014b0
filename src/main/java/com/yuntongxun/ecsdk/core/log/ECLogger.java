/*
 * Provides static logging shared by the whole SDK, filtered by one numeric threshold. Severities
 * are verbose 0, debug 1, info 2, warn 3 and error 4, and a message passes only when its severity
 * is at least level. Each passing message goes to the Android log and to LogWriter together with
 * printStream and cipherKey, both of which openLogFile sets up. The error(tag, message, args) path
 * also forwards the message to the bound service. For example, at level 2, info, warn and error
 * pass, while debug and verbose are dropped.
 */
package com.yuntongxun.ecsdk.core.log;

import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.util.DigestUtil;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

public final class ECLogger {
    /**
     * The initial value 6 is above every severity, so nothing is logged, not even errors, until
     * setLevel lowers it.
     */
    private static int level = 6;
    /**
     * Null until openLogFile derives it from the user name and creation time.
     */
    private static byte[] cipherKey;
    private static PrintStream printStream;
    private static String buildInfo = ("VERSION.RELEASE:[" + Build.VERSION.RELEASE + "]" + " VERSION.CODENAME:[" + Build.VERSION.CODENAME + "]" + " VERSION.INCREMENTAL:[" + Build.VERSION.INCREMENTAL + "]" + " BOARD:[" + Build.BOARD + "]" + " DEVICE:[" + Build.DEVICE + "]" + " DISPLAY:[" + Build.DISPLAY + "]" + " FINGERPRINT:[" + Build.FINGERPRINT + "]" + " HOST:[" + Build.HOST + "]" + " MANUFACTURER:[" + Build.MANUFACTURER + "]" + " MODEL:[" + Build.MODEL + "]" + " PRODUCT:[" + Build.PRODUCT + "]" + " TAGS:[" + Build.TAGS + "]" + " TYPE:[" + Build.TYPE + "]" + " USER:[" + Build.USER + "]");

    /**
     * For example, EchoCanceler.class gives "ECDeviceSDK.EchoCanceler".
     */
    public static String tagFor(Class<?> cls) {
        StringBuilder tag = new StringBuilder();
        tag.append("ECDeviceSDK").append('.').append(cls.getSimpleName());
        return tag.toString();
    }

    /**
     * The level is set before the warning is emitted, so the announcement appears only when the
     * new level is 3 or lower.
     */
    public static void setLevel(int logLevel) {
        level = logLevel;
        warn("ECDeviceSDK.ECLogger", "new log level: " + logLevel);
    }

    /**
     * Errors from the remote call go to errorWithThrowable, which does not call back here, so a
     * failing service cannot recurse.
     */
    private static void writeToService(String msg) {
        if (SdkContext.isServiceConnected()) {
            try {
                SdkContext.getService().writeLog(msg);
            } catch (RemoteException e) {
                errorWithThrowable("ECDeviceSDK.ECLogger", e, "get RemoteException ", new Object[0]);
            }
        }
    }

    public static void error(String tag, String message) {
        error(tag, message, new Object[0]);
    }

    /**
     * Returns silently when the path or user is null or empty, or when the file does not exist, so
     * callers must create the file first. Every Throwable is swallowed.
     */
    public static void openLogFile(String filePath, String buildInfo, String username) {
        if (filePath != null && filePath.length() != 0 && username != null && username.length() != 0) {
            try {
                String type;
                long createtime;
                File file = new File(filePath);
                if (!file.exists()) {
                    return;
                }
                FileInputStream in = null;
                // The input stream is opened before printStream is created in append mode, so the
                // existing header can be read while new lines are appended.
                if (file.length() > 0) {
                    in = new FileInputStream(filePath);
                }
                printStream = new PrintStream(new BufferedOutputStream(new FileOutputStream(filePath, true)));
                if (in != null) {
                    // A non-empty file starts with a header of type, user and creation time
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    // Each of the three header lines has a two-character prefix, which
                    // substring(2) strips.
                    type = reader.readLine().substring(2).trim();
                    // The user stored in the header replaces the argument, so the key is derived
                    // from the user the file was created with.
                    username = reader.readLine().substring(2).trim();
                    // An unparsable time becomes 0, and that 0 then feeds the key.
                    createtime = StringUtils2.parseLong(reader.readLine().substring(2).trim(), 0L);
                    debug("ECDeviceSDK.ECLogger", "using provided info, type=%s, user=%s, createtime=%d", type, username, Long.valueOf(createtime));
                } else {
                    createtime = System.currentTimeMillis();
                    LogWriter.writeHeader(printStream, buildInfo, username, createtime);
                }
                StringBuilder builder = new StringBuilder();
                builder.append(username).append(createtime);
                // The key is characters 7 to 20 of the digest text of user and time concatenated,
                // 14 bytes. For example, user "u" and time 1000 digest the string "u1000". A
                // digest string shorter than 21 characters throws, and the exception is swallowed.
                cipherKey = DigestUtil.digest(builder.toString().getBytes()).substring(7, 21).getBytes();
                Log.d("ECDeviceSDK.ECLogger", "set up out put stream");
            } catch (Throwable th) {
            }
        }
    }

    public static void error(String tag, String message, Object... args) {
        if (level > 4) {
            return;
        }
        // String.format runs only when arguments are given, so a literal '%' in an argument-free
        // message is left as is.
        if (!isNoArgs(args)) {
            message = String.format(message, args);
        }
        Log.e(tag, message);
        // Only this overload forwards to the service. errorWithThrowable writes only to the
        // Android log and the file.
        writeToService(message);
        if (4 >= level) {
            LogWriter.write(printStream, cipherKey, new StringBuilder("E/").append(tag).toString(), message);
        }
    }

    public static void errorWithThrowable(String tag, Throwable e, String message, Object... args) {
        if (level > 4) {
            return;
        }
        if (!isNoArgs(args)) {
            message = String.format(message, args);
        }
        // The stack trace follows the message after two spaces and is part of what goes to the
        // file.
        message = message + "  " + Log.getStackTraceString(e);
        Log.e(tag, message);
        if (4 >= level) {
            LogWriter.write(printStream, cipherKey, new StringBuilder("E/").append(tag).toString(), message);
        }
    }

    public static void error(String tag, Throwable e, String message, Object... args) {
        errorWithThrowable(tag, e, message, args);
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    private static boolean isNoArgs(Object... args) {
        return args == null || args.length == 0;
    }

    public static void warn(String tag, String message) {
        warn(tag, message, new Object[0]);
    }

    public static void warn(String tag, String message, Object... args) {
        if (level > 3) {
            return;
        }
        if (!isNoArgs(args)) {
            message = String.format(message, args);
        }
        Log.w(tag, message);
        if (3 >= level) {
            LogWriter.write(printStream, cipherKey, new StringBuilder("W/").append(tag).toString(), message);
        }
    }

    public static void info(String tag, String message) {
        info(tag, message, new Object[0]);
    }

    public static void info(String tag, String message, Object... args) {
        if (level > 2) {
            return;
        }
        if (!isNoArgs(args)) {
            message = String.format(message, args);
        }
        Log.i(tag, message);
        if (2 >= level) {
            LogWriter.write(printStream, cipherKey, new StringBuilder("I/").append(tag).toString(), message);
        }
    }

    public static void debug(String tag, String message) {
        debug(tag, message, new Object[0]);
    }

    public static void debug(String tag, String message, Object... args) {
        if (level > 1) {
            return;
        }
        if (!isNoArgs(args)) {
            message = String.format(message, args);
        }
        Log.d(tag, message);
        if (1 >= level) {
            LogWriter.write(printStream, cipherKey, new StringBuilder("D/").append(tag).toString(), message);
        }
    }

    public static void verbose(String tag, String message) {
        verbose(tag, message, new Object[0]);
    }

    /**
     * Passes only when level is 0 or below, the most verbose setting.
     */
    public static void verbose(String tag, String message, Object... args) {
        if (level > 0) {
            return;
        }
        if (!isNoArgs(args)) {
            message = String.format(message, args);
        }
        Log.v(tag, message);
        if (level <= 0) {
            LogWriter.write(printStream, cipherKey, new StringBuilder("V/").append(tag).toString(), message);
        }
    }
}
