/*
 * Passes a conference member's account id and nick name through a Parcel, writing and reading the
 * two strings in the same order, account id first.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's profile in a conference.
 */
public class ECConferenceProfile implements Parcelable {

    private String accountId;
    private String nickName;

    public ECConferenceProfile() {
    }

    protected ECConferenceProfile(Parcel in) {
        // The order must match writeToParcel; swapping these lines would exchange the account id
        // and nick name on the receiving side.
        accountId = in.readString();
        nickName = in.readString();
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(nickName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses CREATOR to rebuild profiles from a Parcel and to size arrays of them.
     */
    public static final Creator<ECConferenceProfile> CREATOR = new Creator<ECConferenceProfile>() {
        @Override
        public ECConferenceProfile createFromParcel(Parcel in) {
            return new ECConferenceProfile(in);
        }

        @Override
        public ECConferenceProfile[] newArray(int size) {
            return new ECConferenceProfile[size];
        }
    };
}
