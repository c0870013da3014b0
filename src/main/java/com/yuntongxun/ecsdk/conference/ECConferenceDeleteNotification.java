/*
 * Carries a conference deletion notice on top of the fields of ECConferenceNotification and moves
 * it through a Parcel: room info, content type, start time, subject, state, delete action and
 * operator account. The superclass writes and reads its own part first, then this class appends
 * its fields. Enums travel as ordinals with -1 standing for null, so the writer and reader must
 * agree on field order and on the order of the enums' constants.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECAccountInfo;
import com.yuntongxun.ecsdk.ECConfRoomInfo;
import com.yuntongxun.ecsdk.ECConferenceEnums;

public class ECConferenceDeleteNotification extends ECConferenceNotification {
    private ECConfRoomInfo info;//会议信息
    /**
     * Defaults to the common content type. It becomes null only through setContentType or a -1
     * read from a Parcel.
     */
    private ECConferenceEnums.ECConferenceContentType contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;//会议类型
    private String startTime;       //会议开始时间
    private String confName;       //会议主题
    private int state;              //会议状态
    private ECConferenceEnums.ECConferenceDeleteNotificationType action;          //会议动作
    private ECAccountInfo operator; //操作人

    public int describeContents() {
        return 0;
    }

    public ECConferenceEnums.ECConferenceDeleteNotificationType getAction() {
        return action;
    }

    public String getConfName() {
        return confName;
    }

    public ECConferenceEnums.ECConferenceContentType getContentType() {
        return contentType;
    }

    public ECConfRoomInfo getInfo() {
        return info;
    }

    public ECAccountInfo getOperator() {
        return operator;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public void setAction(ECConferenceEnums.ECConferenceDeleteNotificationType action) {
        this.action = action;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setContentType(ECConferenceEnums.ECConferenceContentType contentType) {
        this.contentType = contentType;
    }

    public void setInfo(ECConfRoomInfo info) {
        this.info = info;
    }

    public void setOperator(ECAccountInfo operator) {
        this.operator = operator;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * super.writeToParcel must stay first because the Parcel constructor calls super(in) before
     * reading anything here. An action whose ordinal is 2 is stored as the int 2, and a null
     * action as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        dest.writeString(this.startTime);
        dest.writeString(this.confName);
        dest.writeInt(this.state);
        dest.writeInt(this.action == null ? -1 : this.action.ordinal());
        dest.writeParcelable(this.operator, flags);
    }

    public ECConferenceDeleteNotification() {
    }

    /**
     * Mirrors writeToParcel step for step. An ordinal that does not exist in the enum makes
     * values()[...] throw ArrayIndexOutOfBoundsException rather than produce null.
     */
    protected ECConferenceDeleteNotification(Parcel in) {
        super(in);
        this.info = in.readParcelable(ECConfRoomInfo.class.getClassLoader());
        int tmpContentType = in.readInt();
        this.contentType = tmpContentType == -1 ? null : ECConferenceEnums.ECConferenceContentType.values()[tmpContentType];
        this.startTime = in.readString();
        this.confName = in.readString();
        this.state = in.readInt();
        int tmpAction = in.readInt();
        this.action = tmpAction == -1 ? null : ECConferenceEnums.ECConferenceDeleteNotificationType.values()[tmpAction];
        this.operator = in.readParcelable(ECAccountInfo.class.getClassLoader());
    }

    /**
     * The Parcelable machinery finds this field by name. newArray returns an array whose slots are
     * all null.
     */
    public static final Parcelable.Creator<ECConferenceDeleteNotification> CREATOR = new Parcelable.Creator<ECConferenceDeleteNotification>() {
        @Override
        public ECConferenceDeleteNotification createFromParcel(Parcel source) {
            return new ECConferenceDeleteNotification(source);
        }

        @Override
        public ECConferenceDeleteNotification[] newArray(int size) {
            return new ECConferenceDeleteNotification[size];
        }
    };
}
