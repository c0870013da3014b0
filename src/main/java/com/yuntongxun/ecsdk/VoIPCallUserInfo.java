/*
 * Holds the nickname, phone number and SIP prefix shown to the called party, and carries them as a
 * Parcelable of the kind passed to setVoIPCallUserInfo. The three strings are written and read in
 * the same order. Parcel string methods keep null values, so unset fields stay null after a round
 * trip.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The local user as the called party sees it.
 */
public class VoIPCallUserInfo implements Parcelable {

    private String nickName;
    private String phoneNumber;
    private String sipPre;


    public VoIPCallUserInfo() {
    }

    /**
     * Must read nickName, phoneNumber and sipPre in the order that writeToParcel writes them.
     */
    protected VoIPCallUserInfo(Parcel in) {
        nickName = in.readString();
        phoneNumber = in.readString();
        sipPre = in.readString();
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getSipPre() {
        return sipPre;
    }

    public void setSipPre(String sipPre) {
        this.sipPre = sipPre;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(phoneNumber);
        dest.writeString(sipPre);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild the object from a Parcel.
     */
    public static final Creator<VoIPCallUserInfo> CREATOR = new Creator<VoIPCallUserInfo>() {
        @Override
        public VoIPCallUserInfo createFromParcel(Parcel in) {
            return new VoIPCallUserInfo(in);
        }

        @Override
        public VoIPCallUserInfo[] newArray(int size) {
            return new VoIPCallUserInfo[size];
        }
    };
}
