/*
 * Holds one IM message as plain fields and carries it between Android components or processes as a
 * Parcelable. Instances come from createECMessage, the no-arg constructor or CREATOR, and are then
 * filled through setters. writeToParcel and the Parcel constructor must keep the same field order,
 * because the parcel holds no field names. The body travels only as its text, and getSessionId
 * falls back to the sender when no session id was set.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.im.ECTextMessageBody;

/**
 * An IM message.
 */
public class ECMessage implements Parcelable {

    /**
     * Only ordinals cross the parcel, so reordering or inserting constants changes what a written
     * parcel decodes to; both ends must share this order.
     */
    public enum Type {
        NONE, TXT, VOICE, VIDEO, IMAGE, LOCATION, FILE, RICH_TEXT, STATE, CMD
    }

    /**
     * Starts as NONE and is never set to null by the code here, which writeToParcel relies on when
     * it calls ordinal().
     */
    private Type type = Type.NONE;
    private String msgId;
    private String form;
    private String to;
    private String nickName;
    /**
     * Left null unless set; getSessionId then answers with form instead.
     */
    private String sessionId;
    private int version;
    private long msgTime;
    private boolean isRead;
    private boolean notify;
    private ECTextMessageBody body;

    public static ECMessage createECMessage(Type type) {
        ECMessage msg = new ECMessage();
        // A null type becomes NONE, so type is never null; for example
        // createECMessage(null).getType() returns NONE.
        msg.type = type == null ? Type.NONE : type;
        return msg;
    }

    public ECMessage() {
    }

    protected ECMessage(Parcel in) {
        // Reads must mirror writeToParcel field by field; an int outside 0 to values().length - 1
        // throws ArrayIndexOutOfBoundsException.
        type = Type.values()[in.readInt()];
        msgId = in.readString();
        form = in.readString();
        to = in.readString();
        nickName = in.readString();
        sessionId = in.readString();
        version = in.readInt();
        msgTime = in.readLong();
        // Booleans travel as ints, 1 for true and 0 for false; any non-zero value reads back as
        // true.
        isRead = in.readInt() != 0;
        notify = in.readInt() != 0;
        String text = in.readString();
        // A null text means no body was written, so body stays null; otherwise a new body is built
        // from the text alone.
        body = text == null ? null : new ECTextMessageBody(text);
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /** The other party: the sender of a received message. */
    public String getSessionId() {
        // Example: a message with form "u1" and no sessionId returns "u1"; once setSessionId is
        // given a non-null value, that value wins.
        return sessionId != null ? sessionId : form;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isNotify() {
        return notify;
    }

    public void markNotify(boolean notify) {
        this.notify = notify;
    }

    public ECTextMessageBody getBody() {
        return body;
    }

    public void setBody(ECTextMessageBody body) {
        this.body = body;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the layout that the Parcel constructor reads back, so a new
        // field needs a write and a read at the same position.
        dest.writeInt(type.ordinal());
        dest.writeString(msgId);
        dest.writeString(form);
        dest.writeString(to);
        dest.writeString(nickName);
        dest.writeString(sessionId);
        dest.writeInt(version);
        dest.writeLong(msgTime);
        dest.writeInt(isRead ? 1 : 0);
        dest.writeInt(notify ? 1 : 0);
        // Writes null for a missing body, which the reader turns back into a null body.
        dest.writeString(body == null ? null : body.getMessage());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable; Android looks up this static field by name to rebuild messages.
     */
    public static final Creator<ECMessage> CREATOR = new Creator<ECMessage>() {
        @Override
        public ECMessage createFromParcel(Parcel in) {
            return new ECMessage(in);
        }

        @Override
        public ECMessage[] newArray(int size) {
            return new ECMessage[size];
        }
    };
}
