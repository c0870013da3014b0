/*
 * Carries an incoming conference invitation on top of the fields of ECConferenceNotification: room
 * and account objects, conference id, subject, password, app data, creator and inviter names and
 * ids, media type, state and the time it was received. Most values are public fields that also
 * have accessors, while callImmediately, creatorName and inviterName have no accessors at all.
 * writeToParcel and the Parcel constructor share one fixed order that differs from the declaration
 * order, so the Parcel methods, not the field list, define the layout.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECAccountInfo;
import com.yuntongxun.ecsdk.ECConfRoomInfo;
import com.yuntongxun.ecsdk.ECConferenceEnums;

public class ECConferenceInviteNotification extends ECConferenceNotification {
    private ECConfRoomInfo info;                //会议信息
    /**
     * Public fields like this one can be assigned directly, bypassing the setters, and still
     * travel through the Parcel.
     */
    public String conferenceId;                 //会议号
    public String confName;                     //会议主题
    public String startTime;                    //会议开始时间
    public int state;                           //会议状态
    private ECAccountInfo inviter;              //邀请者信息
    public String inviterName;                  //邀请者姓名
    private ECAccountInfo creator;              //主持者信息
    public String creatorName;                  //主持者姓名
    /**
     * Exposed through getInvitationId and setInvitationId rather than through accessors named
     * after the field.
     */
    public String creatorId;
    public int creatorIdType;
    public String password;                     //会议密码
    public int reserveEnable;
    public String appData;                      //App私有数据
    public int mediaType;                       //会议类型
    /**
     * Has no accessor, so it is reachable only as a public field. It is kept across a Parcel round
     * trip.
     */
    public int callImmediately;
    /**
     * Defaults to the common content type and becomes null only through setContentType(null) or a
     * -1 read from a Parcel.
     */
    private ECConferenceEnums.ECConferenceContentType contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon; //内容类型

    /**
     * A long, written with writeLong and read with readLong. Using the int calls on either side
     * would misalign every value after it.
     */
    public long inviteTime;                //收到会议的时间

    public int describeContents() {
        return 0;
    }


    public String getAppData() {
        return appData;
    }

    public String getConfName() {
        return confName;
    }

    public String getConferenceId() {
        return conferenceId;
    }

    public ECConferenceEnums.ECConferenceContentType getContentType() {
        return contentType;
    }

    public ECAccountInfo getCreator() {
        return creator;
    }

    public int getCreatorIdType() {
        return creatorIdType;
    }

    public ECConfRoomInfo getInfo() {
        return info;
    }

    /**
     * Returns creatorId, so the invitation id and the creator id are the same stored value.
     */
    public String getInvitationId() {
        return creatorId;
    }

    public long getInviteTime() {
        return inviteTime;
    }

    public ECAccountInfo getInviter() {
        return inviter;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getPassword() {
        return password;
    }

    public int getReserveEnable() {
        return reserveEnable;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getState() {
        return state;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    public void setContentType(ECConferenceEnums.ECConferenceContentType contentType) {
        this.contentType = contentType;
    }

    public void setCreator(ECAccountInfo creator) {
        this.creator = creator;
    }

    public void setCreatorIdType(int creatorIdType) {
        this.creatorIdType = creatorIdType;
    }

    public void setInfo(ECConfRoomInfo info) {
        this.info = info;
    }

    /**
     * Stores its argument in creatorId, overwriting whatever creator id was there before.
     */
    public void setInvitationId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setInviteTime(long inviteTime) {
        this.inviteTime = inviteTime;
    }

    public void setInviter(ECAccountInfo inviter) {
        this.inviter = inviter;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReserveEnable(int reserveEnable) {
        this.reserveEnable = reserveEnable;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * super.writeToParcel goes first to match the super(in) call at the start of the Parcel
     * constructor. The three Parcelable objects are written before the strings, and contentType is
     * stored as its ordinal, or -1 when null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
        dest.writeParcelable(this.inviter, flags);
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        dest.writeParcelable(this.creator, flags);
        dest.writeString(this.conferenceId);
        dest.writeString(this.confName);
        dest.writeString(this.password);
        dest.writeString(this.appData);
        dest.writeInt(this.reserveEnable);
        dest.writeInt(this.callImmediately);
        dest.writeString(this.creatorName);
        dest.writeString(this.inviterName);
        dest.writeString(this.creatorId);
        dest.writeInt(this.creatorIdType);
        dest.writeString(this.startTime);
        dest.writeInt(this.state);
        dest.writeLong(this.inviteTime);
        dest.writeInt(this.mediaType);
    }

    public ECConferenceInviteNotification() {
    }

    /**
     * After the parent's part, reads this class's eighteen values in the writer's order. A
     * contentType ordinal outside the enum's range throws instead of yielding null.
     */
    protected ECConferenceInviteNotification(Parcel in) {
        super(in);
        this.info = in.readParcelable(ECConfRoomInfo.class.getClassLoader());
        this.inviter = in.readParcelable(ECAccountInfo.class.getClassLoader());
        int tmpContentType = in.readInt();
        this.contentType = tmpContentType == -1 ? null : ECConferenceEnums.ECConferenceContentType.values()[tmpContentType];
        this.creator = in.readParcelable(ECAccountInfo.class.getClassLoader());
        this.conferenceId = in.readString();
        this.confName = in.readString();
        this.password = in.readString();
        this.appData = in.readString();
        this.reserveEnable = in.readInt();
        this.callImmediately = in.readInt();
        this.creatorName = in.readString();
        this.inviterName = in.readString();
        this.creatorId = in.readString();
        this.creatorIdType = in.readInt();
        this.startTime = in.readString();
        this.state = in.readInt();
        this.inviteTime = in.readLong();
        this.mediaType = in.readInt();
    }

    /**
     * Looked up by name during unmarshalling. newArray returns a null-filled array.
     */
    public static final Parcelable.Creator<ECConferenceInviteNotification> CREATOR = new Parcelable.Creator<ECConferenceInviteNotification>() {
        @Override
        public ECConferenceInviteNotification createFromParcel(Parcel source) {
            return new ECConferenceInviteNotification(source);
        }

        @Override
        public ECConferenceInviteNotification[] newArray(int size) {
            return new ECConferenceInviteNotification[size];
        }
    };
}
