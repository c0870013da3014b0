/*
 * Holds the description of one conference as a mutable Android Parcelable, so it can be passed
 * between components inside a Parcel. Covers identifiers, passwords, creator, room, limits,
 * timing, state and member lists. writeToParcel writes a fixed sequence of values, and the Parcel
 * constructor, reached through CREATOR, reads the same sequence back. The two must stay in step
 * value by value, because a Parcel carries no field names. All other members are plain get/set
 * access, and several fields are also public, so callers can change them directly without the
 * setters. The parcel carries every field except confType, contentType and voiceMode.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ECConferenceInfo implements Parcelable {

    /**
     * Conference Id
     */
    private String							conferenceId;
    /**
     * Conference Name
     */
    private String							confName;
    private String							ownerPassword;
    private String							password;
    private ECAccountInfo					creator;
    /**
     * Not written to the parcel, so a copy rebuilt from a Parcel has this null, whatever the
     * sender held.
     */
    private ECConferenceEnums.ECConferenceType	confType;
    private int 							confRoomType;
    private int								multiTerminal;
    private String							confRoomId;
    private int								maxMember;
    private String							chatGroupId;
    /**
     * 与会者数量
     */
    private int								memberCount;
    private ECConfRoomInfo					roomInfo;
    /**
     * Public and also exposed through getCreateTime/setCreateTime, so either path reads and writes
     * the same value.
     */
    public String							createTime;
    /**
     * Starts at -1, not 0. An object made with the no-argument constructor and never given a value
     * reports -1, and parceling keeps it because it travels as a plain int.
     */
    private int								suggestMaxMember	= -1;
    private String							wbInfo;
    /**
     * The only enum field with a default. It is not written to the parcel, so an unparceled copy
     * always comes back with this default value.
     */
    private ECConferenceEnums.ECConferenceContentType	contentType			= ECConferenceEnums.ECConferenceContentType.ECConference_ContentTypeCommon;
    /**
     * Not part of the parcel either, so it is null after unparceling until setVoiceMode is called.
     */
    private ECConferenceEnums.ECConferenceVoiceMode	voiceMode;
    public String							updateTime;
    /**
     * 会议时长
     */
    public long								duration;
    public String							confTopic;
    public String							appData;
    private String							liveStartTime;
    public String							appVersion;

    /**
     * 会议开始时间
     */
    public String							startTime;
    /**
     * 会议结束时间
     */
    public String							endTime;
    /**
     * 预约会议开始时间
     */
    public String							reserveStartTime;
    /**
     * 是否立即开始
     */
    public int								reserveEnable;
    /**
     * 版本
     */
    private int 							version				= -1;
    /**
     * 会议状态
     */
    public int								state;
    /**
     * 我的会议状态
     */
    private int								memberJoinState		= -1;
    /**
     * 多媒体属性
     */
    public long								mediaType;
    /**
     * 是否允许与会者全体回呼
     */
    private int								allowCallOut;
    private int								confFileCount;
    private int								confAbstractCount;
    private int								maxPublishVoiceMember;
    /**
     * 是否在会议中允许文字消息聊天
     */
    private boolean 						isChatInConf;
    /**
     * 是否已经加入会议
     */
    public int								joinState			= -1;

    /**
     * Sent with writeStringList and read with createStringArrayList. A null list comes back null,
     * and an empty list comes back as a new empty list.
     */
    private List<String>					telNums;											// tel

    private String layoutIdx;
    private String layoutPos;
    private String mainVenue;

    /**
     * Sent with writeTypedList. Each element goes through ECConferenceMemberInfo's own
     * writeToParcel and comes back through its CREATOR into a new ArrayList.
     */
    private List<ECConferenceMemberInfo>	memberInfos;										// member

    /**
     * Leaves every field at its Java default, except the -1 starting values and the contentType
     * default set at declaration.
     */
    public ECConferenceInfo() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them: memberCount as an int first,
     * then conferenceId as a string, and so on. If one read or write is moved, every later read
     * lands on the wrong bytes. Adding a field means adding it at the same position in both
     * methods.
     */
    protected ECConferenceInfo(Parcel in) {
        memberCount = in.readInt();
        conferenceId = in.readString();
        suggestMaxMember = in.readInt();
        // readParcelable needs a class loader to resolve the class name that writeParcelable
        // stored. A null creator written on the other side comes back null.
        creator = in.readParcelable(ECAccountInfo.class.getClassLoader());
        confName = in.readString();
        ownerPassword = in.readString();
        password = in.readString();
        // A null list written by writeTypedList is stored as a count of -1, which
        // createTypedArrayList turns back into null.
        memberInfos = in.createTypedArrayList(ECConferenceMemberInfo.CREATOR);
        maxMember = in.readInt();
        // Same class-loader lookup as creator. The nested ECConfRoomInfo is rebuilt through its
        // own parcel code.
        roomInfo = in.readParcelable(ECConfRoomInfo.class.getClassLoader());
        version = in.readInt();
        state = in.readInt();
        reserveEnable = in.readInt();
        createTime = in.readString();
        updateTime = in.readString();
        duration = in.readLong();
        reserveStartTime = in.readString();
        mediaType = in.readLong();
        endTime = in.readString();
        startTime = in.readString();
        appVersion = in.readString();
        liveStartTime = in.readString();
        multiTerminal = in.readInt();
        chatGroupId = in.readString();
        confAbstractCount = in.readInt();
        confFileCount = in.readInt();
        maxPublishVoiceMember = in.readInt();
        wbInfo = in.readString();
        allowCallOut = in.readInt();
        confRoomType = in.readInt();
        telNums = in.createStringArrayList();
        // The boolean travels as a single byte: 1 for true, 0 for false. Any nonzero byte reads
        // back as true.
        isChatInConf = in.readByte() != 0;
        memberJoinState = in.readInt();
        confRoomId = in.readString();
        confTopic = in.readString();
        joinState = in.readInt();
        appData = in.readString();
        layoutIdx = in.readString();
        layoutPos = in.readString();
        mainVenue = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no value written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memberCount);
        dest.writeString(conferenceId);
        dest.writeInt(suggestMaxMember);
        dest.writeParcelable(creator, flags);
        dest.writeString(confName);
        dest.writeString(ownerPassword);
        dest.writeString(password);
        dest.writeTypedList(memberInfos);
        dest.writeInt(maxMember);
        dest.writeParcelable(roomInfo, flags);
        dest.writeInt(version);
        dest.writeInt(state);
        dest.writeInt(reserveEnable);
        dest.writeString(createTime);
        dest.writeString(updateTime);
        dest.writeLong(duration);
        dest.writeString(reserveStartTime);
        dest.writeLong(mediaType);
        dest.writeString(endTime);
        dest.writeString(startTime);
        dest.writeString(appVersion);
        dest.writeString(liveStartTime);
        dest.writeInt(multiTerminal);
        dest.writeString(chatGroupId);
        dest.writeInt(confAbstractCount);
        dest.writeInt(confFileCount);
        dest.writeInt(maxPublishVoiceMember);
        dest.writeString(wbInfo);
        dest.writeInt(allowCallOut);
        dest.writeInt(confRoomType);
        dest.writeStringList(telNums);
        // Pairs with the readByte() != 0 in the constructor. true is written as 1 and false as 0.
        dest.writeByte((byte) (isChatInConf ? 1 : 0));
        dest.writeInt(memberJoinState);
        dest.writeString(confRoomId);
        dest.writeString(confTopic);
        dest.writeInt(joinState);
        dest.writeString(appData);
        dest.writeString(layoutIdx);
        dest.writeString(layoutPos);
        dest.writeString(mainVenue);
    }

    /**
     * Android finds this static field by the name CREATOR when rebuilding the object, so it must
     * stay public, static and named this way.
     */
    public static final Parcelable.Creator<ECConferenceInfo> CREATOR = new Creator<ECConferenceInfo>() {
        @Override
        public ECConferenceInfo createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, the only place that reads the parcel.
            return new ECConferenceInfo(source);
        }

        @Override
        public ECConferenceInfo[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new ECConferenceInfo[size];
        }
    };

    /**
     * Return conference id.
     *
     * @return Conference Id
     */
    public String getConferenceId() {
        return conferenceId;
    }

    /**
     * Set Conference ID.
     *
     * @param conferenceId Conference ID
     */
    public void setConferenceId(String conferenceId) {
        this.conferenceId = conferenceId;
    }

    /**
     * Return conference name.
     *
     * @return Conference name
     */
    public String getConfName() {
        return confName;
    }

    /**
     * Set conference name.
     *
     * @param confName Conference name.
     */
    public void setConfName(String confName) {
        this.confName = confName;
    }

    /**
     * Return the password for the conference owner.
     *
     * @return Return conference owner's password
     */
    public String getOwnerPassword() {
        return ownerPassword;
    }

    /**
     * Set owner password.
     *
     * @param ownerPassword Password for the member of owner.
     */
    public void setOwnerPassword(String ownerPassword) {
        this.ownerPassword = ownerPassword;
    }

    /**
     * Conference password.
     *
     * @return Password
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set conference password.
     *
     * @param password Password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * 会议创建者
     *
     * @return ECAccountInfo
     */
    public ECAccountInfo getCreator() {
        return creator;
    }

    /**
     * 设置会议创建者
     *
     * @param creator ECAccountInfo
     */
    public void setCreator(ECAccountInfo creator) {
        this.creator = creator;
    }

    /**
     * 获取会议类型
     *
     * @return ECConferenceType
     */
    public ECConferenceEnums.ECConferenceType getConfType() {
        return confType;
    }

    /**
     * 设置会议类型
     *
     * @param confType ECConferenceType
     */
    public void setConfType(ECConferenceEnums.ECConferenceType confType) {
        this.confType = confType;
    }

    public int getConfRoomType() {
        return confRoomType;
    }

    public void setConfRoomType(int confRoomType) {
        this.confRoomType = confRoomType;
    }

    public int getMultiTerminal() {
        return multiTerminal;
    }

    public void setMultiTerminal(int multiTerminal) {
        this.multiTerminal = multiTerminal;
    }

    public String getConfRoomId() {
        return confRoomId;
    }

    public void setConfRoomId(String confRoomId) {
        this.confRoomId = confRoomId;
    }

    public int getMaxMember() {
        return maxMember;
    }

    public void setMaxMember(int maxMember) {
        this.maxMember = maxMember;
    }

    public String getChatGroupId() {
        return chatGroupId;
    }

    public void setChatGroupId(String chatGroupId) {
        this.chatGroupId = chatGroupId;
    }

    /*
     * 获取会议中与会者数量
	 */
    public int getMemberCount() {
        // memberCount is stored on its own and never computed from memberInfos, so the two values
        // can differ.
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public ECConfRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(ECConfRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getSuggestMaxMember() {
        return suggestMaxMember;
    }

    public void setSuggestMaxMember(int suggestMaxMember) {
        this.suggestMaxMember = suggestMaxMember;
    }

    public String getWbInfo() {
        return wbInfo;
    }

    public void setWbInfo(String wbInfo) {
        this.wbInfo = wbInfo;
    }

    public ECConferenceEnums.ECConferenceContentType getContentType() {
        return contentType;
    }

    public void setContentType(ECConferenceEnums.ECConferenceContentType contentType) {
        this.contentType = contentType;
    }

    public ECConferenceEnums.ECConferenceVoiceMode getVoiceMode() {
        return voiceMode;
    }

    /**
     * Stores the argument as given, including null.
     */
    public void setVoiceMode(ECConferenceEnums.ECConferenceVoiceMode voiceModele) {
        this.voiceMode = voiceModele;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getMediaType() {
        return mediaType;
    }

    public void setMediaType(long mediaType) {
        this.mediaType = mediaType;
    }

    public String getReserveStartTime() {
        return reserveStartTime;
    }

    public void setReserveStartTime(String reserveStartTime) {
        this.reserveStartTime = reserveStartTime;
    }

    public int getReserveEnable() {
        return reserveEnable;
    }

    public void setReserveEnable(int reserveEnable) {
        this.reserveEnable = reserveEnable;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getLiveStartTime() {
        return liveStartTime;
    }

    public void setLiveStartTime(String liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public String getConfTopic() {
        return confTopic;
    }

    public void setConfTopic(String confTopic) {
        this.confTopic = confTopic;
    }

    public String getAppData() {
        return appData;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public int getMemberJoinState() {
        return memberJoinState;
    }

    public void setMemberJoinState(int memberState) {
        this.memberJoinState = memberState;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getAllowCallOut() {
        return allowCallOut;
    }

    public void setAllowCallOut(int allowCallOut) {
        this.allowCallOut = allowCallOut;
    }

    public int getConfFileCount() {
        return confFileCount;
    }

    public void setConfFileCount(int confFileCount) {
        this.confFileCount = confFileCount;
    }

    public int getConfAbstractCount() {
        return confAbstractCount;
    }

    public void setConfAbstractCount(int confAbstractCount) {
        this.confAbstractCount = confAbstractCount;
    }

    public int getMaxPublishVoiceMember() {
        return maxPublishVoiceMember;
    }

    public void setMaxPublishVoiceMember(int maxPublishVoiceMember) {
        this.maxPublishVoiceMember = maxPublishVoiceMember;
    }

    public List<ECConferenceMemberInfo> getMemberInfos() {
        // Returns the stored list itself, not a copy, so changes made through it appear in this
        // object and in the next parcel written.
        return memberInfos;
    }

    public void setMemberInfos(List<ECConferenceMemberInfo> memberInfos) {
        // Keeps the caller's list reference. Later changes to that list show through
        // getMemberInfos.
        this.memberInfos = memberInfos;
    }

    /**
     * Reads the boolean that the parcel carries as one byte. Its setter is named setChatInConf,
     * without the "is".
     */
    public boolean isChatInConf() {
        return isChatInConf;
    }

    public void setChatInConf(boolean isChatInConf) {
        this.isChatInConf = isChatInConf;
    }

    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public List<String> getTelNums() {
        // Like getMemberInfos, hands back the stored list rather than a copy.
        return telNums;
    }

    public void setTelNums(List<String> telNums) {
        this.telNums = telNums;
    }

    public String getLayoutIdx() {
        return layoutIdx;
    }

    public void setLayoutIdx(String layoutIdx) {
        this.layoutIdx = layoutIdx;
    }

    public String getLayoutPos() {
        return layoutPos;
    }

    public void setLayoutPos(String layoutPos) {
        this.layoutPos = layoutPos;
    }

    public String getMainVenue() {
        return mainVenue;
    }

    public void setMainVenue(String mainVenue) {
        this.mainVenue = mainVenue;
    }
}
