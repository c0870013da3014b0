/*
 * Describes one camera and a capture size so it can travel in a Parcel. Writing and reading follow
 * one fixed order: index, name, width, height, maxFps, with the name as a string between ints. A
 * new field must be added at the same place in both writeToParcel and the Parcel constructor.
 */
package com.yuntongxun.ecsdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A camera of the device and its capture sizes.
 */
public class CameraInfo implements Parcelable {

    private int index;
    private String name;
    private int width;
    private int height;
    private int maxFps;


    /**
     * Fields stay zero or null until they are set.
     */
    public CameraInfo() {
    }

    protected CameraInfo(Parcel in) {
        index = in.readInt();
        // writeString accepts null, so a camera with no name comes back from the round trip as
        // null.
        name = in.readString();
        width = in.readInt();
        height = in.readInt();
        maxFps = in.readInt();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxFps() {
        return maxFps;
    }

    public void setMaxFps(int maxFps) {
        this.maxFps = maxFps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeString(name);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(maxFps);
    }

    @Override
    public int describeContents() {
        // Returns zero because there are no file descriptors here.
        return 0;
    }

    public static final Creator<CameraInfo> CREATOR = new Creator<CameraInfo>() {
        @Override
        public CameraInfo createFromParcel(Parcel in) {
            return new CameraInfo(in);
        }

        @Override
        public CameraInfo[] newArray(int size) {
            return new CameraInfo[size];
        }
    };
}
