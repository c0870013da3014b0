/*
 * Base for conference notifications: holds a conference id, send time and extension data, and
 * writes those three strings to an Android Parcel. Subclasses that call super(in) and
 * super.writeToParcel put their own fields after them. The type field is never parcelled.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECConferenceEnums;

public class ECConferenceNotification implements Parcelable {


    public ECConferenceNotification() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them; changing either order alone
     * shifts every later value.
     */
    protected ECConferenceNotification(Parcel in) {
        conferenceId = in.readString();
        sendTime = in.readString();
        appData = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSuperConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /** 消息类型 */
    public ECConferenceEnums.ECConferenceNotificationType type;
    /** 会议id */
    public String conferenceId;
    /** 通知发送时间 */
    public String sendTime;
    /** 会议自定义扩展字段 */
    public String appData;


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.conferenceId);
        dest.writeString(this.sendTime);
        dest.writeString(this.appData);
    }

}
