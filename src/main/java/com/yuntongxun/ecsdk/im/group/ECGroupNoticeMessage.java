/*
 * Mutable group id and content, both possibly null, that can be written to a Parcel and rebuilt
 * from one.
 */
package com.yuntongxun.ecsdk.im.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice about a group (member joined, quit, group dismissed ...).
 */
public class ECGroupNoticeMessage implements Parcelable {

    private String groupId;
    private String content;

    public ECGroupNoticeMessage() {
    }

    /**
     * Reads groupId before content, the same order writeToParcel writes them.
     */
    protected ECGroupNoticeMessage(Parcel in) {
        groupId = in.readString();
        content = in.readString();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Changing this order requires the same change in the Parcel constructor, or the two
        // fields swap when read back.
        dest.writeString(groupId);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ECGroupNoticeMessage> CREATOR = new Creator<ECGroupNoticeMessage>() {
        @Override
        public ECGroupNoticeMessage createFromParcel(Parcel in) {
            return new ECGroupNoticeMessage(in);
        }

        @Override
        public ECGroupNoticeMessage[] newArray(int size) {
            return new ECGroupNoticeMessage[size];
        }
    };
}
