/*
 * Carries a conference extension notice on top of the fields of ECConferenceNotification and moves
 * it through a Parcel: start time, name, state, next end time, reserve flag, reminder value,
 * extension duration and an action typed with the deletion-notification enum. Parent data is
 * written and read first, then these eight values follow in one fixed order, with the action
 * stored as its ordinal or -1 for null.
 */
package com.yuntongxun.ecsdk.conference;

import android.os.Parcel;
import android.os.Parcelable;

import com.yuntongxun.ecsdk.ECConferenceEnums;

public class ECConferenceExtendNotification extends ECConferenceNotification {
    private String startTime;       //会议开始时间
    private String confName;        //会议名称
    private int state;              //会议状态
    private String nextEndTime;     //下一次结束时间
    private int reserveEnable;      //用于区分是否是预约会议
    private int remindBeforeEnd;    //延长时间到期前提醒
    private int duration;           //本次延长时长
    /**
     * Typed with the deletion-notification enum, so this notice and the deletion notice draw their
     * actions from the same set of constants.
     */
    private ECConferenceEnums.ECConferenceDeleteNotificationType action;        //会议动作

    /**
     * Static accessor returning the same CREATOR instance that the framework reads by field name.
     */
    public static Parcelable.Creator<ECConferenceExtendNotification> getCREATOR() {
        return CREATOR;
    }

    public int describeContents() {
        return 0;
    }


    public ECConferenceEnums.ECConferenceDeleteNotificationType getAction() {
        return action;
    }

    public String getConfName() {
        return confName;
    }

    public int getDuration() {
        return duration;
    }

    public String getNextEndTime() {
        return nextEndTime;
    }

    public int getRemindBeforeEnd() {
        return remindBeforeEnd;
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

    public void setAction(ECConferenceEnums.ECConferenceDeleteNotificationType action) {
        this.action = action;
    }

    public void setConfName(String confName) {
        this.confName = confName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setNextEndTime(String nextEndTime) {
        this.nextEndTime = nextEndTime;
    }

    public void setRemindBeforeEnd(int remindBeforeEnd) {
        this.remindBeforeEnd = remindBeforeEnd;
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
     * Writes after the parent so the Parcel constructor can call super(in) first. The ints are
     * written raw, so a duration or reserve flag of 0 comes back as 0 and cannot be told apart
     * from a field that was never set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.startTime);
        dest.writeString(this.confName);
        dest.writeInt(this.state);
        dest.writeString(this.nextEndTime);
        dest.writeInt(this.reserveEnable);
        dest.writeInt(this.remindBeforeEnd);
        dest.writeInt(this.duration);
        dest.writeInt(this.action == null ? -1 : this.action.ordinal());
    }

    public ECConferenceExtendNotification() {
    }

    /**
     * Reads in the same order as writeToParcel. Dropping or inserting a read here alone shifts
     * every value after it; for example, without the startTime read, confName would receive the
     * start time text.
     */
    protected ECConferenceExtendNotification(Parcel in) {
        super(in);
        this.startTime = in.readString();
        this.confName = in.readString();
        this.state = in.readInt();
        this.nextEndTime = in.readString();
        this.reserveEnable = in.readInt();
        this.remindBeforeEnd = in.readInt();
        this.duration = in.readInt();
        int tmpAction = in.readInt();
        this.action = tmpAction == -1 ? null : ECConferenceEnums.ECConferenceDeleteNotificationType.values()[tmpAction];
    }

    /**
     * createFromParcel defers to the Parcel constructor, and newArray returns a null-filled array
     * of the requested size.
     */
    public static final Parcelable.Creator<ECConferenceExtendNotification> CREATOR = new Parcelable.Creator<ECConferenceExtendNotification>() {
        @Override
        public ECConferenceExtendNotification createFromParcel(Parcel source) {
            return new ECConferenceExtendNotification(source);
        }

        @Override
        public ECConferenceExtendNotification[] newArray(int size) {
            return new ECConferenceExtendNotification[size];
        }
    };
}
