/*
 * Exception wrapping an ECError, which it returns exactly as passed. Its message is "error " plus
 * the error code, or null when no error is given.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECError;

/**
 * Carries the result of a parameter check; error code 0 means the parameters are valid.
 */
public class ValidationException extends Exception {

    private final ECError error;

    public ValidationException(ECError error) {
        // For example, an error with errorCode 0 gives the message "error 0".
        super(error == null ? null : "error " + error.errorCode);
        this.error = error;
    }

    public ECError getError() {
        return error;
    }
}
