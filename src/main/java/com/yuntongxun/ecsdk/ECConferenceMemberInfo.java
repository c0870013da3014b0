/*
 * Holds one conference member's details as plain get/set fields and lets them cross process or
 * Intent boundaries as a Parcelable: account, state, join and leave times, device user id, master
 * account, version and layout strings. writeToParcel and the Parcel constructor walk the same
 * twelve fields in the same order, and CREATOR calls that constructor, so the three must change
 * together.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECConferenceMemberInfo implements Parcelable {
    private String userName;                //用户账号
    private String appData;                 //透传参数
    /**
     * Public as well as exposed through getState and setState, so callers may also write it
     * directly, with no checks either way.
     */
    public int state;                       //用户状态
    private ECAccountInfo member;           //用户信息
    private String joinTime;                //加入时间
    private String leaveTime;               //离开时间
    private String deviceUserId;            //设备用户id
    private ECAccountInfo masterInfo;       //主持人信息
    /**
     * Starts at -1 and keeps that value unless setVersion is called or a Parcel supplies another.
     * It is carried through the Parcel like every other field.
     */
    public int version = -1;
    private String myLayoutIdx;
    private String myLayoutPos;
    private String myMainVenue;


    /**
     * Leaves every field null or zero except version, which is -1.
     */
    public ECConferenceMemberInfo(){

    }

    /**
     * Returns 0, declaring that the flattened contents hold no file descriptors.
     */
    public int describeContents() {
        return 0;
    }


    public String getAppData() {
        return appData;
    }

    public String getDeviceUserId() {
        return deviceUserId;
    }

    public String getJoinTime() {
        return joinTime;
    }

    public String getLeaveTime() {
        return leaveTime;
    }

    public ECAccountInfo getMasterInfo() {
        return masterInfo;
    }

    public ECAccountInfo getMember() {
        return member;
    }

    public int getState() {
        return state;
    }

    public String getUserName() {
        return userName;
    }

    public void setAppData(String appData) {
        this.appData = appData;
    }

    public void setDeviceUserId(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    public void setJoinTime(String joinTime) {
        this.joinTime = joinTime;
    }

    public void setLeaveTime(String leaveTime) {
        this.leaveTime = leaveTime;
    }

    public void setMasterInfo(ECAccountInfo masterInfo) {
        this.masterInfo = masterInfo;
    }

    public void setMember(ECAccountInfo member) {
        this.member = member;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVersion(int version){
        this.version = version;
    }

    public int getVersion(){
        return version;
    }

    public String getMyLayoutIdx() {
        return myLayoutIdx;
    }

    public void setMyLayoutIdx(String myLayoutIdx) {
        this.myLayoutIdx = myLayoutIdx;
    }

    public String getMyLayoutPos() {
        return myLayoutPos;
    }

    public void setMyLayoutPos(String myLayoutPos) {
        this.myLayoutPos = myLayoutPos;
    }

    public String getMyMainVenue() {
        return myMainVenue;
    }

    public void setMyMainVenue(String myMainVenue) {
        this.myMainVenue = myMainVenue;
    }


    /**
     * Writes fields in a fixed sequence with no tags or lengths of their own, so the reader finds
     * each value only by its position. Adding, removing or reordering a write here without the
     * same change in the Parcel constructor shifts every later value. Null strings and null
     * ECAccountInfo objects are written as Parcel null markers and read back as null.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.appData);
        dest.writeInt(this.state);
        dest.writeParcelable(this.member, flags);
        dest.writeString(this.joinTime);
        dest.writeString(this.leaveTime);
        dest.writeString(this.deviceUserId);
        dest.writeParcelable(this.masterInfo, flags);
        dest.writeInt(this.version);
        dest.writeString(this.myLayoutIdx);
        dest.writeString(myLayoutPos);
        dest.writeString(this.myMainVenue);
    }

    /**
     * Reads back in exactly the order writeToParcel wrote. Both ECAccountInfo fields use that
     * class's loader to find its CREATOR.
     */
    protected ECConferenceMemberInfo(Parcel in) {
        this.userName = in.readString();
        this.appData = in.readString();
        this.state = in.readInt();
        this.member = in.readParcelable(ECAccountInfo.class.getClassLoader());
        this.joinTime = in.readString();
        this.leaveTime = in.readString();
        this.deviceUserId = in.readString();
        this.masterInfo = in.readParcelable(ECAccountInfo.class.getClassLoader());
        this.version = in.readInt();
        this.myLayoutIdx = in.readString();
        this.myLayoutPos = in.readString();
        this.myMainVenue = in.readString();
    }

    /**
     * Android looks up this static field by name to unmarshal the class. createFromParcel defers
     * to the Parcel constructor, and newArray yields a null-filled array of the requested size.
     */
    public static final Parcelable.Creator<ECConferenceMemberInfo> CREATOR = new Parcelable.Creator<ECConferenceMemberInfo>() {
        @Override
        public ECConferenceMemberInfo createFromParcel(Parcel source) {
            return new ECConferenceMemberInfo(source);
        }

        @Override
        public ECConferenceMemberInfo[] newArray(int size) {
            return new ECConferenceMemberInfo[size];
        }
    };
}
