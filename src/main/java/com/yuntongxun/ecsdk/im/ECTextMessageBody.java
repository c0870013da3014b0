/*
 * Immutable holder of a message's text, which may be null.
 */
package com.yuntongxun.ecsdk.im;

/**
 * The text of a text message.
 */
public class ECTextMessageBody {

    private final String message;

    public ECTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
