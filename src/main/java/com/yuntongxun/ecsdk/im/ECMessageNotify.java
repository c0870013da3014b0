/*
 * Holds a fixed notice type together with a message id and a sender, and can be written to a
 * Parcel and rebuilt from one. The type is fixed at construction; the id and sender can be set
 * later.
 */
package com.yuntongxun.ecsdk.im;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice about an earlier message: deleted, read or revoked.
 */
public class ECMessageNotify implements Parcelable {

    public enum NotifyType {
        DELETE, READ, REVOKE
    }

    /**
     * Final and never null-checked. writeToParcel calls ordinal() on it, so a null type fails
     * there.
     */
    private final NotifyType notifyType;
    private String msgId;
    private String sender;

    public ECMessageNotify(NotifyType notifyType) {
        this.notifyType = notifyType;
    }

    protected ECMessageNotify(Parcel in) {
        // Rebuilds the type from its ordinal, so reordering NotifyType's constants changes how
        // parcels are read. The reads must follow the same order as writeToParcel.
        notifyType = NotifyType.values()[in.readInt()];
        msgId = in.readString();
        sender = in.readString();
    }

    public NotifyType getNotifyType() {
        return notifyType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ordinal is written first, then msgId, then sender; the Parcel constructor reads them
        // back in this order.
        dest.writeInt(notifyType.ordinal());
        dest.writeString(msgId);
        dest.writeString(sender);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ECMessageNotify> CREATOR = new Creator<ECMessageNotify>() {
        @Override
        public ECMessageNotify createFromParcel(Parcel in) {
            return new ECMessageNotify(in);
        }

        @Override
        public ECMessageNotify[] newArray(int size) {
            return new ECMessageNotify[size];
        }
    };
}
