/*
 * Checked exception that carries only a message.
 */
package com.yuntongxun.ecsdk.exception;

/**
 * Thrown when the SDK refuses a request.
 */
public class ECRecordException extends Exception {

    public ECRecordException(String message) {
        super(message);
    }
}
