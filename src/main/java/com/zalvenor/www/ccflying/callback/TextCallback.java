/*
 * Callback whose result is the raw response body text, passed through unchanged.
 */
package com.zalvenor.www.ccflying.callback;

public abstract class TextCallback extends StreamCallback {

    @Override
    public Object convert(String source) {
        return asText(source);
    }

    public String asText(String text) {
        return text;
    }
}
