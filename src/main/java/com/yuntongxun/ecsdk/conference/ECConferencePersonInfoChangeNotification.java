/*
 * Notification about changes to conference members' info, carrying an inner type code, a list of
 * profiles, change content and a message URL, with Parcel support through CREATOR. Its parcel form
 * holds only its own four fields. Neither the Parcel constructor nor writeToParcel calls the base
 * versions, so conferenceId, sendTime and appData do not survive a parcel round trip.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECConferenceProfile;

import java.util.List;

public class ECConferencePersonInfoChangeNotification extends ECConferenceNotification{



    public ECConferencePersonInfoChangeNotification() {
    }

    protected ECConferencePersonInfoChangeNotification(Parcel in) {
        // Reads in the same order writeToParcel writes: int, typed profile list, content, msgUrl.
        // Because super(in) is not called, the base fields stay null.
        innerType = in.readInt();
        profiles = in.createTypedArrayList(ECConferenceProfile.CREATOR);
        content = in.readString();
        this.msgUrl = in.readString();
    }

    public static final Parcelable.Creator<ECConferencePersonInfoChangeNotification> CREATOR = new Parcelable.Creator<ECConferencePersonInfoChangeNotification>() {
        @Override
        public ECConferencePersonInfoChangeNotification createFromParcel(Parcel in) {
            return new ECConferencePersonInfoChangeNotification(in);
        }

        @Override
        public ECConferencePersonInfoChangeNotification[] newArray(int size) {
            return new ECConferencePersonInfoChangeNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getInnerType() {
        return innerType;
    }

    public void setInnerType(int innerType) {
        this.innerType = innerType;
    }
    private int innerType;
    /** 用户信息 */
    private List<ECConferenceProfile> profiles;

    public List<ECConferenceProfile> getProfiles() {
        return profiles;
    }

    public void setProfiles(List<ECConferenceProfile> profiles) {
        this.profiles = profiles;
    }
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
    /**
     * 成员信息变更内容
     */
    private String content;

    /**
     * clientSecretKey is kept only in memory; writeToParcel omits it, so an object rebuilt from a
     * parcel has it null.
     */
    public String getClientSecretKey() {
        return clientSecretKey;
    }

    public void setClientSecretKey(String clientSecretKey) {
        this.clientSecretKey = clientSecretKey;
    }
    /**
     * 加密会议口令（不参与序列化）
     */
    private String clientSecretKey;

    public String getMsgUrl() {
        return msgUrl;
    }

    public void setMsgUrl(String msgUrl) {
        this.msgUrl = msgUrl;
    }

    private String msgUrl;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(innerType);
        // writeTypedList pairs with createTypedArrayList using ECConferenceProfile.CREATOR, and a
        // null list reads back as null.
        dest.writeTypedList(profiles);
        dest.writeString(content);
        dest.writeString(msgUrl);
    }
}
