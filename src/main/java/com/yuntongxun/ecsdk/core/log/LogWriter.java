/*
 * Static helpers that print to a PrintStream the caller owns: a two-line header, and one
 * time-stamped line per message. Each is flushed at once, and a null stream is ignored.
 */
package com.yuntongxun.ecsdk.core.log;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes SDK log lines to the log file, as plain text with a time stamp.
 */
final class LogWriter {

    private LogWriter() {
    }

    static void writeHeader(PrintStream out, String buildInfo, String username, long createTime) {
        if (out == null) {
            return;
        }
        out.println("# " + createTime);
        out.println("# " + buildInfo + " " + username);
        out.flush();
    }

    static void write(PrintStream out, byte[] key, String tag, String message) {
        if (out == null) {
            return;
        }
        // Uses a new formatter on each call because SimpleDateFormat is not thread-safe; Locale.US
        // keeps the digits ASCII whatever the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        out.println(time + " " + tag + " " + message);
        out.flush();
    }
}
