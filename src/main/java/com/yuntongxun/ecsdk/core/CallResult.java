/*
 * Reads and builds the pipe-separated result strings of code and serial number. parse never
 * throws: empty or non-numeric input yields code 170013 with serial -1, and a string with no
 * serial field yields serial -1. success and failure build strings in the same form that parse
 * reads back.
 */
package com.yuntongxun.ecsdk.core;

import android.text.TextUtils;

/**
 * Result string of a request handed to the engine: "code|serialNumber". Code 200 means the
 * request was accepted and its answer will come later under the serial number.
 */
public class CallResult {

    private final int code;
    private final int serialNumber;

    private CallResult(int code, int serialNumber) {
        this.code = code;
        this.serialNumber = serialNumber;
    }

    /** An empty or unreadable string counts as failure 170013. */
    public static CallResult parse(String result) {
        if (TextUtils.isEmpty(result)) {
            return new CallResult(170013, -1);
        }
        // The pipe is escaped because split takes a regex. For example, "200|42" gives code 200
        // and serial 42, "403" alone gives code 403 and serial -1, and "x|1" fails parseInt and
        // falls to 170013.
        String[] parts = result.split("\\|");
        try {
            int code = Integer.parseInt(parts[0].trim());
            int serial = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : -1;
            return new CallResult(code, serial);
        } catch (NumberFormatException e) {
            return new CallResult(170013, -1);
        }
    }

    public static CallResult of(String result) {
        return parse(result);
    }

    public static String success(int serialNumber) {
        // Builds the form that parse reads back; for example, success(7) gives "200|7", which
        // parses to success with serial 7.
        return 200 + "|" + serialNumber;
    }

    public static String failure(int code) {
        return code + "|-1";
    }

    public static String errorResult(int code) {
        return failure(code);
    }

    public boolean isSuccess() {
        return code == 200;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return isSuccess() ? 200 : code;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public String toResultString() {
        // Rebuilds the code|serial form, so parse(r.toResultString()) holds the same code and
        // serial as r.
        return code + "|" + serialNumber;
    }
}
