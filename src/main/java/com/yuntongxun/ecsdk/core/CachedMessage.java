/*
 * Holds the raw fields of a delivered message, and toMessage converts them into an ECMessage.
 * getType maps the numeric type code to ECMessage.Type. toMessage copies the id, sender, receiver,
 * version and creation time, wraps content as a text body, and leaves every other message field at
 * its default.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.ECMessage;

/**
 * A pushed message as the engine delivers it, before it becomes an ECMessage.
 */
public class CachedMessage {

    public int type;
    public int version;
    public int msgVer;
    public long crc;
    public int offline;
    public String id;
    public String key;
    public String tag;
    public String extra;
    public String payload;
    public String content;
    public String sender;
    public String receiver;
    public long dateCreated;

    /**
     * Codes are not ordinals: 11 maps to STATE, whose ECMessage ordinal is 8, and any unlisted
     * code such as 0, 8, 9 or 10 becomes NONE.
     */
    public ECMessage.Type getType() {
        switch (type) {
            case 1:
                return ECMessage.Type.TXT;
            case 2:
                return ECMessage.Type.VOICE;
            case 3:
                return ECMessage.Type.VIDEO;
            case 4:
                return ECMessage.Type.IMAGE;
            case 5:
                return ECMessage.Type.LOCATION;
            case 6:
                return ECMessage.Type.FILE;
            case 7:
                return ECMessage.Type.RICH_TEXT;
            case 11:
                return ECMessage.Type.STATE;
            case 12:
                return ECMessage.Type.CMD;
            default:
                return ECMessage.Type.NONE;
        }
    }

    public String getContent() {
        return content;
    }

    public ECMessage toMessage() {
        // getType never returns null, so the new message's type is at least NONE.
        ECMessage msg = ECMessage.createECMessage(getType());
        msg.setMsgId(id);
        // sessionId is not set, so getSessionId on the result returns this sender.
        msg.setForm(sender);
        msg.setTo(receiver);
        msg.setVersion(version);
        // msgVer, crc, offline, key, tag, extra and payload are not carried into the message.
        msg.setMsgTime(dateCreated);
        // Every type, even VOICE or IMAGE, gets a text body built from content.
        msg.setBody(new com.yuntongxun.ecsdk.im.ECTextMessageBody(content));
        return msg;
    }
}
