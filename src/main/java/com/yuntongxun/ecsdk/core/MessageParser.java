/*
 * Builds cache entries and notices from message JSON in two passes. First, message.MessageParser
 * reads the shared message fields; then a second JSONObject over the same text fills the
 * cache-only fields. If the first pass yields null, the whole parse returns null; if only the
 * second pass fails, the message keeps its first-pass fields and defaults for the rest. The notice
 * builders copy a few CachedMessage fields into DELETE, READ, REVOKE or group notices.
 */
package com.yuntongxun.ecsdk.core;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.message.MessageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the engine's message JSON into CachedMessage and notices. The message fields are read by
 * message.MessageParser; this adds the cache fields (version, type, key).
 */
public final class MessageParser {

    private MessageParser() {
    }

    public static CachedMessage parse(String data) {
        // The name is fully qualified because this class has the same simple name.
        MessageInfo info = com.yuntongxun.ecsdk.message.MessageParser.parse(data);
        if (info == null) {
            return null;
        }
        CachedMessage msg = new CachedMessage();
        msg.type = info.messageType;
        msg.sender = info.sender;
        msg.receiver = info.receiver;
        msg.content = info.content;
        msg.dateCreated = info.dateCreated;
        try {
            JSONObject o = new JSONObject(data);
            msg.version = o.optInt("version");
            // msgVer mirrors version, so the two always agree after parsing, just as
            // MsgRecord.readFrom makes them agree.
            msg.msgVer = msg.version;
            msg.id = o.optString("msgId", null);
            // The key falls back to the message id, so a message without "key" is keyed by msgId;
            // if both are missing, the key is null.
            msg.key = o.optString("key", msg.id);
            msg.tag = o.optString("tag", null);
            msg.extra = o.optString("extra", null);
            msg.payload = o.optString("payload", null);
            // optInt gives 0 when "offline" is absent.
            msg.offline = o.optInt("offline");
        } catch (JSONException e) {
            // fields stay at their defaults
        }
        return msg;
    }

    /** A JSON array of messages, each becoming a record of its version and content. */
    public static List<MsgRecord> parseMsgRecords(String data) {
        List<MsgRecord> records = new ArrayList<MsgRecord>();
        try {
            // A bad element ends the loop, but records added before it are kept: for [a, 5, b],
            // getJSONObject throws on 5, so only a's record is returned.
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                MsgRecord r = new MsgRecord();
                r.version = o.optInt("version");
                r.msgVer = r.version;
                // The content holds the element's whole JSON text, not a single field of it.
                r.content = o.toString();
                records.add(r);
            }
        } catch (JSONException e) {
            // an unreadable list gives no records
        }
        return records;
    }

    private static ECMessageNotify notice(CachedMessage msg, ECMessageNotify.NotifyType type) {
        ECMessageNotify notify = new ECMessageNotify(type);
        notify.setMsgId(msg.id);
        notify.setSender(msg.sender);
        return notify;
    }

    public static ECMessageNotify toDeleteNotice(CachedMessage msg) {
        return notice(msg, ECMessageNotify.NotifyType.DELETE);
    }

    public static ECMessageNotify toReadNotice(CachedMessage msg) {
        return notice(msg, ECMessageNotify.NotifyType.READ);
    }

    public static ECMessageNotify toRevokeNotice(CachedMessage msg) {
        return notice(msg, ECMessageNotify.NotifyType.REVOKE);
    }

    public static ECGroupNoticeMessage toGroupNotice(CachedMessage msg) {
        ECGroupNoticeMessage notice = new ECGroupNoticeMessage();
        // The message's receiver becomes the notice's group id, and its content is copied
        // unchanged.
        notice.setGroupId(msg.receiver);
        notice.setContent(msg.content);
        return notice;
    }

    public static ECGroupNoticeMessage toSecondaryGroupNotice(CachedMessage msg) {
        return toGroupNotice(msg);
    }
}
