/*
 * Holds one cached message row in public fields, filled either from a database cursor or by
 * MessageParser. Identity is msgVer alone: two records with the same msgVer are equal and hash
 * alike whatever their content, so a set or map keeps one record per version.
 */
package com.yuntongxun.ecsdk.core;

import android.database.Cursor;

/**
 * One row of the offline message cache: its version, checksum, sync state and JSON content.
 */
public class MsgRecord {

    public int msgVer;
    public int version;
    public long crc;
    public int syncNum;
    public int notify;
    public int isGet;
    public int status;
    public int retryCount;
    public String content;

    /** Reads a CacheMsginfo row (msgver, crc, syncNum, notify, content, isGet). */
    public final void readFrom(Cursor cursor) {
        // Each column is looked up by name, so the cursor must include all six named columns.
        msgVer = cursor.getInt(cursor.getColumnIndex("msgver"));
        version = msgVer;
        crc = cursor.getLong(cursor.getColumnIndex("crc"));
        syncNum = cursor.getInt(cursor.getColumnIndex("syncNum"));
        notify = cursor.getInt(cursor.getColumnIndex("notify"));
        content = cursor.getString(cursor.getColumnIndex("content"));
        isGet = cursor.getInt(cursor.getColumnIndex("isGet"));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MsgRecord && ((MsgRecord) o).msgVer == msgVer;
    }

    @Override
    public int hashCode() {
        return msgVer;
    }
}
