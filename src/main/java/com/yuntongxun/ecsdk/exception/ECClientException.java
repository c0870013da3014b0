/*
 * Checked exception that carries only a message.
 */
package com.yuntongxun.ecsdk.exception;

/**
 * Thrown when the SDK refuses a request.
 */
public class ECClientException extends Exception {

    public ECClientException(String message) {
        super(message);
    }
}
