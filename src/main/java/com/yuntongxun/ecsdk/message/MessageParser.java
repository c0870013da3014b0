/*
 * Wraps MessageInfo.parse. Empty input gives null; otherwise a new MessageInfo is returned even
 * when a JSONException is caught and logged, so the result may be only partly filled.
 */
package com.yuntongxun.ecsdk.message;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

import org.json.JSONException;

public class MessageParser {
    private static final String TAG = ECLogger.tagFor(MessageParser.class);


    /**
     * Parses a message from its JSON text
     * @param data the JSON text
     */
    public static MessageInfo parse(String data) {
        if(StringUtils2.isEmpty(data)) {
            return null;
        }
        MessageInfo info = new MessageInfo();
        try {
            info.parse(data);
        } catch (JSONException e) {
            ECLogger.errorWithThrowable(TAG, e, "get JSONException");
        }
        return info;
    }
}
