/*
 * Turns the whole response text into a JSONObject; text that fails to parse yields null, which the
 * tasks report through onEmpty.
 */
package com.zalvenor.www.ccflying.callback;

import org.json.JSONObject;

public abstract class JsonCallback extends StreamCallback {

    @Override
    public Object convert(String source) {
        return parseJson(source);
    }

    public JSONObject parseJson(String source) {
        try {
            return new JSONObject(source);
        } catch (Exception e) {
            // do nothing
        }
        return null;
    }
}
