/*
 * Describes one conference account: account type, account id, phone number, user name, invite
 * result, role, device type, account version, video SSRC and action time. Callers fill it through
 * setters; phoneNumber and userName are also public fields. It passes between Android components
 * as a Parcelable, so writeToParcel and the Parcel constructor must keep the same ten-slot order.
 * The three enum fields travel by constant name, not by their numeric code.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class ECAccountInfo implements Parcelable {

    /**
     * These defaults apply only to objects built with the no-arg constructor. The Parcel
     * constructor overwrites every field, including with null.
     */
    private ECConferenceEnums.ECAccountType ecAccountType = ECConferenceEnums.ECAccountType.ECAccountType_AppNumber;

    private String accountId;

    public String phoneNumber;

    public String userName;

    private String inviteResult;

    private ECDeviceType deviceType = ECDeviceType.UN_KNOW;

    /**
     * -1 means no role has been set.
     */
    private int roleId = -1;

    private String videoSsrc;

    private ECConferenceEnums.ECAccountVersion accountVersion = ECConferenceEnums.ECAccountVersion.ECAccountVersion_UnKnow;

    private String actionTime = null;

    public String getAccountId() {
        return accountId;
    }

    public ECConferenceEnums.ECAccountVersion getAccountVersion() {
        return accountVersion;
    }

    public String getActionTime() {
        return actionTime;
    }

    public ECDeviceType getDeviceType() {
        return deviceType;
    }

    public ECConferenceEnums.ECAccountType getEcAccountType() {
        return ecAccountType;
    }

    public String getInviteResult() {
        return inviteResult;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getUserName() {
        return userName;
    }

    public String getVideoSsrc() {
        return videoSsrc;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAccountVersion(ECConferenceEnums.ECAccountVersion accountVersion) {
        this.accountVersion = accountVersion;
    }

    public void setActionTime(String actionTime) {
        this.actionTime = actionTime;
    }

    public void setDeviceType(ECDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setEcAccountType(ECConferenceEnums.ECAccountType ecAccountType) {
        this.ecAccountType = ecAccountType;
    }

    public void setInviteResult(String inviteResult) {
        this.inviteResult = inviteResult;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVideoSsrc(String videoSsrc) {
        this.videoSsrc = videoSsrc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null enum is written as a null string so the reader can restore null. The parcel
        // carries no field names, so each write here must match the constructor's read at the same
        // position.
        dest.writeString(ecAccountType != null ? ecAccountType.name() : null);
        dest.writeString(accountId);
        dest.writeString(phoneNumber);
        dest.writeString(userName);
        dest.writeString(inviteResult);
        // roleId is the only int slot and sits between inviteResult and the device type. Moving it
        // on one side only shifts every later read.
        dest.writeInt(roleId);
        dest.writeString(deviceType != null ? deviceType.name() : null);
        dest.writeString(accountVersion != null ? accountVersion.name() : null);
        dest.writeString(videoSsrc);
        dest.writeString(actionTime);
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor. newArray only allocates an
     * array of the requested size whose entries are null.
     */
    public static final Parcelable.Creator<ECAccountInfo> CREATOR = new ECAccountInfo.Creator<ECAccountInfo>() {

        @Override
        public ECAccountInfo createFromParcel(Parcel in) {
            return new ECAccountInfo(in);
        }

        @Override
        public ECAccountInfo[] newArray(int size) {
            return new ECAccountInfo[size];
        }

    };

    /**
     * A null string gives a null field rather than the declared default, so a null deviceType
     * stays null after a round trip. valueOf throws IllegalArgumentException if the name matches
     * no constant.
     */
    protected ECAccountInfo(Parcel in) {
        String type = in.readString();
        ecAccountType = type != null ? ECConferenceEnums.ECAccountType.valueOf(type) : null;
        accountId = in.readString();
        phoneNumber = in.readString();
        userName = in.readString();
        inviteResult = in.readString();
        roleId = in.readInt();
        String device = in.readString();
        deviceType = device != null ? ECDeviceType.valueOf(device) : null;
        String version = in.readString();
        accountVersion = version != null ? ECConferenceEnums.ECAccountVersion.valueOf(version) : null;
        videoSsrc = in.readString();
        actionTime = in.readString();
    }

    public ECAccountInfo() {
    }

}
