/*
 * Notification that a conference was updated, carrying room info, state, action, member, layout
 * and whiteboard data, a session id, times and several int codes, with getters and setters for
 * each. The Parcel constructor reads the base strings through super(in) and then twenty own values
 * in the exact order writeToParcel writes them. Any added field must go into both methods at the
 * same position. The content type is carried as its enum ordinal, with -1 for null.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECAccountInfo;
import com.yuntongxun.ecsdk.ECConfRoomInfo;
import com.yuntongxun.ecsdk.ECConferenceEnums;

public class ECConferenceUpdateNotification extends ECConferenceNotification {

    /**
     * 会议状态
     */
    public int state;

    /**
     * 当前会议信息
     */
    private ECConfRoomInfo info;

    /**
     * 文档布局
     */
    private String layoutIdx;
    /*文档缩放位置*/
    private String layoutPos;

    /**
     * 会议主音视频
     */
    private String mainVenue;

    /**
     * 会议sessionId 标示
     */
    private String sessionId;


    /**
     * 白板共享参数
     */
    private String wbInfo;

    /**
     * 会议类型
     */
    private ECConferenceEnums.ECConferenceContentType contentType = ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;

    /**
     * 序列号
     */
    private String seq;

    /**
     * 会议名称
     */
    public String confName;

    /**
     * 会议自定义扩展字段
     */
    public String appData;

    /**
     * 会议主题
     */
    public String confTopic;

    /**
     * 会议操作
     */
    public int action;


    /**
     * 会议成员信息
     */
    public ECAccountInfo member;

    /**
     * Starts at -1, which stays unless a setter or the parcel supplies another value; mediaType
     * and joinState below work the same way.
     */
    private int maxMember = -1;

    /*会议结束时间*/
    public String endTime;


    private int mediaType = -1;

    private int joinState = -1;

    /*会议开始时间*/
    public String startTime;

    /*直播开始时间*/
    private String liveStartTime;

    public ECConferenceUpdateNotification() {
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public ECConfRoomInfo getInfo() {
        return info;
    }

    public void setInfo(ECConfRoomInfo info) {
        this.info = info;
    }

    public String getConfName() {
        return confName;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public String getConfTopic() {
        return confTopic;
    }

    public void setConfTopic(String confTopic) {
        this.confTopic = confTopic;
    }

    public ECConferenceEnums.ECConferenceContentType getContentType() {
        return contentType;
    }

    public void setContentType(ECConferenceEnums.ECConferenceContentType contentType) {
        this.contentType = contentType;
    }




    protected ECConferenceUpdateNotification(Parcel in) {
        // Reads the base conferenceId, sendTime and appData first, matching super.writeToParcel at
        // the start of the written data.
        super(in);
        info = in.readParcelable(ECConfRoomInfo.class.getClassLoader());
        maxMember = in.readInt();
        seq = in.readString();
        layoutIdx = in.readString();
        layoutPos = in.readString();
        mainVenue = in.readString();
        sessionId = in.readString();
        int tmpContentType = in.readInt();
        // A value of -1 restores null; other values index values(), so the enum's constant order
        // must be identical when writing and reading.
        this.contentType = tmpContentType == -1 ? null : ECConferenceEnums.ECConferenceContentType.values()[tmpContentType];
        member = in.readParcelable(ECAccountInfo.class.getClassLoader());
        confName = in.readString();
        // This is the subclass's public appData, which hides the base field of the same name. The
        // base copy was read earlier by super(in), and the two can hold different values.
        appData = in.readString();
        wbInfo = in.readString();
        liveStartTime = in.readString();
        state = in.readInt();
        startTime = in.readString();
        endTime = in.readString();
        confTopic = in.readString();
        action = in.readInt();
        // mediaType and joinState arrive after action, replacing the -1 defaults with whatever the
        // writer held, including -1 if never set.
        mediaType = in.readInt();
        joinState = in.readInt();
    }

    public static final Parcelable.Creator<ECConferenceUpdateNotification> CREATOR = new Parcelable.Creator<ECConferenceUpdateNotification>() {
        @Override
        public ECConferenceUpdateNotification createFromParcel(Parcel in) {
            return new ECConferenceUpdateNotification(in);
        }

        @Override
        public ECConferenceUpdateNotification[] newArray(int size) {
            return new ECConferenceUpdateNotification[size];
        }
    };

    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    public int getMaxMember() {
        return maxMember;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getSeq() {
        return seq;
    }

    public void setLayoutIdx(String idx) {
        this.layoutIdx = idx;
    }

    public String getLayoutIdx() {
        return layoutIdx;
    }

    public void setLayoutPos(String pos) {
        this.layoutPos = pos;
    }

    public String getLayoutPos() {
        return this.layoutPos;
    }

    public void setMainVenue(String userName) {
        this.mainVenue = userName;
    }

    public String getMainVenue() {
        return mainVenue;
    }

    /**
     * state and action are public fields too, so callers may read or change them without these
     * accessors.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public String getWbInfo() {
        return wbInfo;
    }

    public void setWbInfo(String wbInfo) {
        this.wbInfo = wbInfo;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getMediaType() {
        return mediaType;
    }

    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    /**
     * liveStartTime is parcelled between wbInfo and state.
     */
    public String getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(String liveStartTime) {
        this.liveStartTime = liveStartTime;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }


    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }


    /**
     * endTime is written right after startTime, and the Parcel constructor reads it in the same place.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base strings go first so that super(in) in the Parcel constructor finds them at the
        // start.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.maxMember);
        dest.writeString(this.seq);
        dest.writeString(this.layoutIdx);
        dest.writeString(this.layoutPos);
        dest.writeString(this.mainVenue);
        dest.writeString(this.sessionId);
        // A null content type is written as -1 so it cannot be confused with ordinal 0.
        dest.writeInt(this.contentType == null ? -1 : this.contentType.ordinal());
        // member and info use writeParcelable, so readParcelable with the ECAccountInfo or
        // ECConfRoomInfo class loader can rebuild them; null reads back as null.
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.confName);
        dest.writeString(this.appData);
        dest.writeString(this.wbInfo);
        dest.writeString(this.liveStartTime);
        dest.writeInt(this.state);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.confTopic);
        dest.writeInt(this.action);
        dest.writeInt(this.mediaType);
        // joinState is the last value, taken by the Parcel constructor's final read, so new fields
        // appended here need a matching read after it.
        dest.writeInt(this.joinState);
    }



}
