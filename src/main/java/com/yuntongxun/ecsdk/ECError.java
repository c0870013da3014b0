/*
 * Mutable pair of a numeric code and a message; the no-arg constructor leaves the code at 0 and
 * the message null.
 */
package com.yuntongxun.ecsdk;

/**
 * Result of an SDK request: 200 (or 0) means success, other codes are failures.
 */
public class ECError {

    public int errorCode;
    public String errorMsg;

    public ECError() {
    }

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ECError{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
