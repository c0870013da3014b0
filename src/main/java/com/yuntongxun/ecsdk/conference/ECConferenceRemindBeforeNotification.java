/*
 * Reminder sent before a scheduled conference starts, holding room info, content type, name,
 * countdown, duration, start time and creator details. The Parcel constructor first lets the base
 * read its three strings, then reads its own fields in exactly the order writeToParcel writes
 * them, so the two methods must change together. The content type travels as its enum ordinal,
 * with -1 for null.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECAccountInfo;
import com.yuntongxun.ecsdk.ECConfRoomInfo;
import com.yuntongxun.ecsdk.ECConferenceEnums;

public class ECConferenceRemindBeforeNotification extends ECConferenceNotification {

    /**
     * 当前会议信息
     */
    private ECConfRoomInfo info;


    /**
     * 会议类型
     */
    private ECConferenceEnums.ECConferenceContentType contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;

    /**
     * 会议名称
     */
    private String confName;
    /**
     * 开始预约会议倒计时
     */
    private int remineBeforeStart;

    /**
     * 会议自定义扩展字段
     */
    private String appData;
    /**
     * 会议时长
     */
    private String duration;
    /**
     * 会议开始时间
     */
    private String startTime;
    /**
     * 创建人
     */
    public String creator;
    /**
     * 创建人ID类型
     */
    public  int creatorIdType;
    /**
     * 创建人名字
     */
    public String creatorName;

    /**
     * 会议创建者账户
     */
    private ECAccountInfo creatorInfo;
    public ECConferenceRemindBeforeNotification() {
    }

    protected ECConferenceRemindBeforeNotification(Parcel in) {
        // Must come first, because super.writeToParcel writes the base strings at the start of the
        // parcel.
        super(in);
        info = in.readParcelable(ECConfRoomInfo.class.getClassLoader());
        int tmpContentType = in.readInt();
        // Maps the ordinal back through values(). A value of -1 restores null, and any other value
        // depends on the enum's constant order being the same on both sides, since a reordered
        // enum would decode a different constant.
        this.contentType = tmpContentType == -1 ? null : ECConferenceEnums.ECConferenceContentType.values()[tmpContentType];
        confName = in.readString();
        remineBeforeStart = in.readInt();
        // Fills this class's own private appData, which hides the public base field of the same
        // name. The base copy was already read by super(in), so the two values are carried
        // separately.
        appData = in.readString();
        duration = in.readString();
        startTime = in.readString();
        creator = in.readString();
        creatorIdType = in.readInt();
        creatorName = in.readString();
        creatorInfo = in.readParcelable(ECAccountInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<ECConferenceRemindBeforeNotification> CREATOR = new Parcelable.Creator<ECConferenceRemindBeforeNotification>() {
        @Override
        public ECConferenceRemindBeforeNotification createFromParcel(Parcel in) {
            return new ECConferenceRemindBeforeNotification(in);
        }

        @Override
        public ECConferenceRemindBeforeNotification[] newArray(int size) {
            return new ECConferenceRemindBeforeNotification[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the subclass appData, not the base field filled by super(in).
     */
    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }


    /**
     * Returns the creatorInfo account object, not the creator string field; setCreator likewise
     * writes creatorInfo only.
     */
    public ECAccountInfo getCreator() {
        return this.creatorInfo;
    }


    public void setCreator(ECAccountInfo creator) {
        this.creatorInfo = creator;
    }
    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public ECConferenceEnums.ECConferenceContentType getContentType() {
        return contentType;
    }

    public void setContentType(ECConferenceEnums.ECConferenceContentType contentType) {
        this.contentType = contentType;
    }


    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }


    public ECConfRoomInfo getInfo() {
        return info;
    }

    public void setInfo(ECConfRoomInfo info) {
        this.info = info;
    }


    public int getRemineBeforeStart() {
        return remineBeforeStart;
    }


    public void setRemineBeforeStart(int remineBeforeStart) {
        this.remineBeforeStart = remineBeforeStart;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
        // Writes -1 for a null content type so the reader can tell it apart from ordinal 0.
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        dest.writeString(this.confName);
        dest.writeInt(this.remineBeforeStart);
        dest.writeString(this.appData);
        dest.writeString(this.duration);
        dest.writeString(this.startTime);
        dest.writeString(this.creator);
        dest.writeInt(this.creatorIdType);
        dest.writeString(this.creatorName);
        // creatorInfo goes last. readParcelable with ECAccountInfo's class loader reads it back,
        // and a null value reads back as null.
        dest.writeParcelable(this.creatorInfo, flags);
    }

}
