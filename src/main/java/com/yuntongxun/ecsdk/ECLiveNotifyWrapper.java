/*
 * Plain holder with one public string field, null until assigned.
 */
package com.yuntongxun.ecsdk;

/**
 * A notice sent in a live chat room.
 */
public class ECLiveNotifyWrapper {
    public String notifyExt;
}
