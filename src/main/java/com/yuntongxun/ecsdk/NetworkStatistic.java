/*
 * Holds a call's duration and its bytes sent and received, split by Wi-Fi and mobile, and moves
 * them across process boundaries as a Parcelable. The Parcel constructor reads the five longs in
 * exactly the order that writeToParcel writes them, starting with duration.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bytes sent and received during a call.
 */
public class NetworkStatistic implements Parcelable {

    /**
     * All counters start at 0 until set, so an unfilled statistic reads as no traffic.
     */
    private long duration;
    private long txBytesWifi;
    private long rxBytesWifi;
    private long txBytesMobile;
    private long rxBytesMobile;


    public NetworkStatistic() {
    }

    /**
     * The order must match writeToParcel; since all five fields are longs, swapping two reads
     * would move values between fields without any error.
     */
    protected NetworkStatistic(Parcel in) {
        duration = in.readLong();
        txBytesWifi = in.readLong();
        rxBytesWifi = in.readLong();
        txBytesMobile = in.readLong();
        rxBytesMobile = in.readLong();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTxBytesWifi() {
        return txBytesWifi;
    }

    public void setTxBytesWifi(long txBytesWifi) {
        this.txBytesWifi = txBytesWifi;
    }

    public long getRxBytesWifi() {
        return rxBytesWifi;
    }

    public void setRxBytesWifi(long rxBytesWifi) {
        this.rxBytesWifi = rxBytesWifi;
    }

    public long getTxBytesMobile() {
        return txBytesMobile;
    }

    public void setTxBytesMobile(long txBytesMobile) {
        this.txBytesMobile = txBytesMobile;
    }

    public long getRxBytesMobile() {
        return rxBytesMobile;
    }

    public void setRxBytesMobile(long rxBytesMobile) {
        this.rxBytesMobile = rxBytesMobile;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means appending a write here and a read at the same position in the
        // Parcel constructor.
        dest.writeLong(duration);
        dest.writeLong(txBytesWifi);
        dest.writeLong(rxBytesWifi);
        dest.writeLong(txBytesMobile);
        dest.writeLong(rxBytesMobile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when it rebuilds the object.
     */
    public static final Creator<NetworkStatistic> CREATOR = new Creator<NetworkStatistic>() {
        @Override
        public NetworkStatistic createFromParcel(Parcel in) {
            return new NetworkStatistic(in);
        }

        @Override
        public NetworkStatistic[] newArray(int size) {
            return new NetworkStatistic[size];
        }
    };
}
