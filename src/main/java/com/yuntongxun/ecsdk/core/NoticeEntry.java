/*
 * Immutable pair of a Parcelable notice and a Class value that tells the receiver which type to
 * treat it as.
 */
package com.yuntongxun.ecsdk.core;

import android.os.Parcelable;

/**
 * A notice together with its class, so the receiver knows which kind it got.
 */
public class NoticeEntry {

    public final Class<?> type;
    public final Parcelable notice;

    public NoticeEntry(Class<?> type, Parcelable notice) {
        this.type = type;
        this.notice = notice;
    }
}
