/*
 * Carries one snapshot of call media counters as a Parcelable. The Parcel constructor and
 * writeToParcel must stay in lockstep: four ints and then two longs, in the same field order. A
 * Parcel holds no field names, so a mismatch shifts every later value. CREATOR is what the
 * platform uses to rebuild instances.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Media statistics of a call.
 */
public class CallStatisticsInfo implements Parcelable {

    private int fractionLost;
    private int cumulativeLost;
    private int jitterSamples;
    private int rttMs;
    /**
     * The byte totals are longs so large transfers do not overflow an int; they are written with
     * writeLong to match.
     */
    private long bytesSent;
    private long bytesReceived;


    /**
     * The no-arg constructor leaves every counter at zero for the setters to fill.
     */
    public CallStatisticsInfo() {
    }

    protected CallStatisticsInfo(Parcel in) {
        fractionLost = in.readInt();
        cumulativeLost = in.readInt();
        jitterSamples = in.readInt();
        rttMs = in.readInt();
        bytesSent = in.readLong();
        bytesReceived = in.readLong();
    }

    public int getFractionLost() {
        return fractionLost;
    }

    public void setFractionLost(int fractionLost) {
        this.fractionLost = fractionLost;
    }

    public int getCumulativeLost() {
        return cumulativeLost;
    }

    public void setCumulativeLost(int cumulativeLost) {
        this.cumulativeLost = cumulativeLost;
    }

    public int getJitterSamples() {
        return jitterSamples;
    }

    public void setJitterSamples(int jitterSamples) {
        this.jitterSamples = jitterSamples;
    }

    public int getRttMs() {
        return rttMs;
    }

    public void setRttMs(int rttMs) {
        this.rttMs = rttMs;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(long bytesSent) {
        this.bytesSent = bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(long bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fractionLost);
        dest.writeInt(cumulativeLost);
        dest.writeInt(jitterSamples);
        dest.writeInt(rttMs);
        dest.writeLong(bytesSent);
        dest.writeLong(bytesReceived);
    }

    /**
     * Returns zero because none of the fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CallStatisticsInfo> CREATOR = new Creator<CallStatisticsInfo>() {
        @Override
        public CallStatisticsInfo createFromParcel(Parcel in) {
            return new CallStatisticsInfo(in);
        }

        @Override
        public CallStatisticsInfo[] newArray(int size) {
            // Used for arrays of this type; every slot starts as null.
            return new CallStatisticsInfo[size];
        }
    };
}
