/*
 * Sets both the Java logger level and the native trace settings passed to
 * NativeInterface.setTraceFlag. enableFromConfig leads to applyTraceFlag, which sets the ECLogger
 * level from the SdkContext flags, opens the per-user log file in debug mode with a session, and
 * then calls updateTraceFlag. updateTraceFlag builds the native arguments from session values,
 * then the LOG_LEVEL config, and lastly any override stored by applyCustomTrace. applyCustomTrace
 * records that override and pushes it to native code at once. getCallerTrace renders the current
 * stack for SDK frames.
 */
package com.yuntongxun.ecsdk.core.log;

import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.jni.NativeInterface;
import com.yuntongxun.ecsdk.core.setup.AccountSession;
import com.yuntongxun.ecsdk.core.contact.StoragePaths;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

import java.io.File;
import java.util.HashMap;

public class TraceFlagManager {
    private static final String logTag = ECLogger.tagFor(TraceFlagManager.class);
    // Values set by applyCustomTrace; once "isset" is "1" they override the configured trace flag and level
    private static HashMap<String, String> traceSettings = new HashMap();

    static {
        // These defaults are ignored while "isset" stays "0". The parse calls later rely on every
        // stored value being numeric.
        traceSettings.put("open", "0");
        traceSettings.put("level", "13");
        traceSettings.put("isset", "0");
    }

    /**
     * A false argument is not final, since updateTraceFlag still falls back to the TRACE_LOG flag.
     */
    public static void enableFromConfig() {
        applyTraceFlag(AccountSession.hasSession() && AccountSession.isTraceEnabled());
    }

    public static void applyTraceFlag(boolean enabled) {
        ECLogger.debug(logTag, "[setTraceFlag] enabled :" + enabled);
        // Does nothing at all, not even the native update, when StringUtils2 has no context.
        if (StringUtils2.hasContext()) {
            boolean debugMode = SdkContext.getBoolean("DEBUG_LOG");
            StringUtils2.setContext(SdkContext.getContext());
            // Outside debug mode the level is 4, errors only. In debug mode the level is first set
            // to 0, so setLevel's announcement is logged, and is then replaced by LOG_LEVEL_JAVA.
            int level = debugMode ? 0 : 4;
            try {
                ECLogger.setLevel(level);
                if (debugMode) {
                    ECLogger.setLevel(SdkContext.getLevel("LOG_LEVEL_JAVA"));
                }
                if (AccountSession.hasSession() && debugMode) {
                    createTraceFile();
                }
            } catch (Exception e) {
                ECLogger.errorWithThrowable(logTag, e, "get Exception");
            }
            // Runs even if the level or file setup above threw, because that exception is caught
            // first.
            updateTraceFlag(enabled);
        }
    }

    /**
     * Stores the override first, so later updateTraceFlag calls keep applying it. The value pushed
     * here follows a precedence. For example, a session trace level of 5, a LOG_LEVEL of 3 and an
     * argument of 13 send 13, because the override always wins once isset is "1".
     */
    public static void applyCustomTrace(boolean enabled, int level) {
        ECLogger.debug(logTag, "setCenable");
        if (enabled) {
            traceSettings.put("open", "1");
        } else {
            traceSettings.put("open", "0");
        }
        traceSettings.put("level", String.valueOf(level));
        traceSettings.put("isset", "1");
        try {
            int traceLevel = 0;
            int maxFileNum = 0;
            int maxFileSize = 0;
            if (AccountSession.hasSession()) {
                traceLevel = AccountSession.getTraceLevel();
                maxFileNum = AccountSession.getMaxFileNum();
            }
            if (AccountSession.hasSession()) {
                maxFileSize = AccountSession.getMaxFileSize();
            }
            boolean debugMode = SdkContext.getBoolean("TRACE_LOG");
            int config_level = SdkContext.getInt("LOG_LEVEL");
            // Only a positive configured level replaces the session's level, so 0 keeps the
            // session value.
            if (config_level > 0) {
                traceLevel = config_level;
            }
            // Falls back to "NONE_USER" without a user number, and the name is hashed before it
            // reaches native code.
            String userName = new String("NONE_USER");
            String userNumberTmp = AccountSession.getUserNumber();
            if (userNumberTmp != null) {
                userName = userNumberTmp;
            }
            userName = StringUtils2.hashUserName(userName);
            String enable = traceSettings.get("isset");
            String open = traceSettings.get("open");
            String setlevel = traceSettings.get("level");
            if (enable != null && "1".equals(enable)) {
                debugMode = Integer.parseInt(open) == 1;
                traceLevel = Integer.parseInt(setlevel);
            }
            NativeInterface.setTraceFlag(debugMode, StoragePaths.getTracePath(), traceLevel, userName, "", maxFileNum, maxFileSize);
        } catch (Exception e) {
            ECLogger.errorWithThrowable(logTag, e, "setcenable get Exception");
        }
    }

    /**
     * Returns an empty string when the stack has fewer than four frames.
     */
    public static String getCallerTrace() {
        StackTraceElement[] elemArr = new Throwable().getStackTrace();
        if (elemArr == null || elemArr.length < 4) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Skip the frames of this helper and its callers inside the logger
        for (int i = 3; i < elemArr.length; i++) {
            if (elemArr[i].getClassName().contains("com.yuntongxun.ecsdk")) {
                // substring(15) removes the 15-character "com.yuntongxun." prefix, so
                // com.yuntongxun.ecsdk.core.log.ECLogger becomes
                // "[ecsdk.core.log.ECLogger:method(line)]".
                builder.append("[").append(elemArr[i].getClassName().substring(15)).append(":").append(elemArr[i].getMethodName()).append("(").append(elemArr[i].getLineNumber()).append(")]");
            }
        }
        return builder.toString();
    }

    /**
     * A false argument falls back to TRACE_LOG. A positive LOG_LEVEL overrides the session level,
     * and a stored custom override replaces both. Without a session, the level, file count and
     * file size start at 0.
     */
    private static void updateTraceFlag(boolean enabled) {
        try {
            int traceLevel = 0;
            int maxFileNum = 0;
            int maxFileSize = 0;
            if (AccountSession.hasSession()) {
                traceLevel = AccountSession.getTraceLevel();
                maxFileNum = AccountSession.getMaxFileNum();
            }
            if (AccountSession.hasSession()) {
                maxFileSize = AccountSession.getMaxFileSize();
            }
            if (!enabled) {
                enabled = SdkContext.getBoolean("TRACE_LOG");
            }
            int debug_level = SdkContext.getInt("LOG_LEVEL");
            if (debug_level > 0) {
                traceLevel = debug_level;
            }
            String userName = new String("NONE_USER");
            String userNumberTmp = AccountSession.getUserNumber();
            if (userNumberTmp != null) {
                userName = userNumberTmp;
            }
            userName = StringUtils2.hashUserName(userName);
            String setNumber = "";
            String enable = traceSettings.get("isset");
            String open = traceSettings.get("open");
            String setlevel = traceSettings.get("level");
            if (enable != null && "1".equals(enable)) {
                enabled = Integer.parseInt(open) == 1;
                traceLevel = Integer.parseInt(setlevel);
            }
            NativeInterface.setTraceFlag(enabled, StoragePaths.getTracePath(), traceLevel, userName, setNumber, maxFileNum, maxFileSize);
        } catch (Exception e) {
            ECLogger.errorWithThrowable(logTag, e, "get Exception");
        }
    }

    /**
     * The file is named by the hashed user and created empty if missing, because openLogFile
     * returns early for a nonexistent file. The unhashed user is what openLogFile writes into a
     * new header and uses for the key.
     */
    private static void createTraceFile() {
        try {
            String userName = new String("NONE_USER");
            String userNumberTmp = AccountSession.getUserNumber();
            if (userNumberTmp != null) {
                userName = userNumberTmp;
            }
            File logfile = new File(StoragePaths.getLogDirectory(), StringUtils2.hashUserName(userName));
            if (!logfile.getParentFile().exists()) {
                logfile.getParentFile().mkdirs();
            }
            if (!logfile.exists()) {
                logfile.createNewFile();
            }
            ECLogger.openLogFile(logfile.getAbsolutePath(), "android 5.5.3 rev 1", userName);
        } catch (Exception e) {
            ECLogger.errorWithThrowable(logTag, e, "get Exception");
        }
    }

    /**
     * Returns the SDK frames of the stack at the moment toString is called.
     */
    @Override
    public String toString() {
        return getCallerTrace();
    }
}
