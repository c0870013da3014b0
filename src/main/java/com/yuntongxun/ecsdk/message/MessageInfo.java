/*
 * Holds one message decoded from a JSON object. parse reads each optional key into a public field
 * and Base64-decodes the content, domain and extOpts values. Keys that are absent leave their
 * fields untouched, and the original text is kept in rawJson.
 */
package com.yuntongxun.ecsdk.message;

import android.util.Base64;

import com.yuntongxun.ecsdk.core.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageInfo {
    public long dateCreated;

    public String sender;
    public String senderNick;
    public String receiver;
    public String content;
    public int messageType;
    public String rawJson;
    public String domain;
    public String extOpts;


    public MessageInfo() {

    }
    private static boolean hasKey(JSONObject json, String key) {
        if (json.has(key)) {
            return true;
        }

        return false;
    }

    /**
     * Returns null for empty input. The decoded bytes become a String in the platform default
     * charset, and malformed Base64 throws IllegalArgumentException, which is not a JSONException.
     */
    private static String decodeBase64(String value) {
        if (!StringUtils2.isEmpty(value)) {
            byte data[] = Base64.decode(value.getBytes(), Base64.DEFAULT);
            return new String(data);
        }

        return null;
    }
    /**
     * Empty input returns at once with no field changed. rawJson is stored before the JSON is
     * parsed, so it survives a JSONException, and fields filled before a failing key keep their
     * values.
     */
    public final void parse(String rawJson2) throws JSONException {
        if (StringUtils2.isEmpty(rawJson2)) {
            return;
        }

        rawJson = rawJson2;
        JSONObject json = new JSONObject(rawJson2);
        if (hasKey(json, "msgDateCreated")) {
            // StringUtils2.toLong gets the current time as its second argument. Any result of zero
            // or less is then replaced by the current time.
            this.dateCreated = StringUtils2.toLong(json.getString("msgDateCreated"), StringUtils2.currentTime());
            if(dateCreated <= 0) {
                dateCreated = StringUtils2.currentTime();
            }
        }
        if (hasKey(json, "msgType")) {
            this.messageType = json.getInt("msgType");
        }
        if (hasKey(json, "msgContent")) {
            this.content = decodeBase64(json.getString("msgContent"));
        }
        if (hasKey(json, "msgSender")) {
            this.sender = json.getString("msgSender");
        }
        if (hasKey(json, "msgSenderNick")) {
            this.senderNick = json.getString("msgSenderNick");
        }
        if (hasKey(json, "msgReceiver")) {
            this.receiver = json.getString("msgReceiver");
        }
        if (hasKey(json, "msgDomain")) {
            this.domain = decodeBase64(json.getString("msgDomain"));
        }
        if (hasKey(json, "extOpts")) {
            this.extOpts = decodeBase64(json.getString("extOpts"));
        }
    }
}
