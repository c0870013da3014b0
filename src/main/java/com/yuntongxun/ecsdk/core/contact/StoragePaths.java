/*
 * Computes the storage directories once, in the static initializer, when the class is first used.
 * The external tree sits under the external storage root, then appName, then ECSDK_Msg/, with
 * Camera, Video, config and log folders inside it. The internal ECSDK_Msg folder sits in the app's
 * private data directory. appName falls back to a built-in name when SdkContext gives an empty
 * one.
 */
package com.yuntongxun.ecsdk.core.contact;

import android.content.Context;
import android.os.Environment;

import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

public final class StoragePaths {

    public static String appName;
    public static final String externalRoot;
    public static final String externalMsgDir;
    public static final String cameraDir;
    public static final String videoDir;
    public static final String configDir;
    public static final String logDir;
    public static final String internalRoot;
    public static final String internalMsgDir;
    public static final String internalMsgDirPath;

    static {
        String tAppName = SdkContext.getAppName();
        if (StringUtils2.isEmpty(tAppName)) tAppName = "yuntongxun";
        appName = tAppName;
        externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        externalMsgDir = externalRoot + "/" + appName + "/ECSDK_Msg/";
        cameraDir = externalMsgDir + "Camera/";
        videoDir = externalMsgDir + "Video/";
        configDir = externalMsgDir + "config/";
        logDir = externalMsgDir + "log/";

        // The application context must be set before this class is first touched. Otherwise this
        // RuntimeException fails class initialization, and the class stays unusable for the rest
        // of the process.
        Context context = SdkContext.getApplicationContext();
        if (null == context) {
            throw new RuntimeException("ECApplicationContext not initialized.");
        }
        // This is the parent of getFilesDir(), that is the app's private data directory, not a
        // package name string.
        String packageName = context.getFilesDir().getParentFile().getAbsolutePath();
        internalRoot = packageName + "/";
        internalMsgDir = internalRoot + "ECSDK_Msg/";
        // Same folder as internalMsgDir but without the trailing slash; SystemInfoStore passes it
        // to new File(...).
        internalMsgDirPath = internalRoot + "ECSDK_Msg";
    }

    public static String getStorageDir() {
        return internalMsgDirPath;
    }

    public static String getTracePath() {
        return logDir;
    }

    public static String getLogDirectory() {
        return logDir;
    }
}
