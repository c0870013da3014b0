/*
 * Parses transfer progress into two byte counts; any unreadable input gives zeros rather than an
 * exception.
 */
package com.yuntongxun.ecsdk.core.media.record;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress of a file transfer, read from the engine's report {"total": n, "progress": n}.
 */
public class ByteProgress {

    public int totalByte;
    public int progressByte;

    public static int parseInt(String s) {
        try {
            // Trims before parsing, so " 42 " gives 42; null, or text such as "4.2", gives 0.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static ByteProgress parse(String report) {
        ByteProgress p = new ByteProgress();
        try {
            JSONObject o = new JSONObject(report);
            // Missing keys read as 0, so {"total": 100} gives total 100 and progress 0.
            p.totalByte = o.optInt("total");
            p.progressByte = o.optInt("progress");
        } catch (JSONException | NullPointerException e) {
            // an unreadable report counts as no progress
        }
        return p;
    }
}
