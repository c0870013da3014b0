/*
 * Database implements these two calls: a raw SQL query with no bind arguments, and an insert of
 * one row.
 */
package com.yuntongxun.ecsdk.core.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * The queries a storage module needs from the account database.
 */
public interface SqlDatabase {

    Cursor rawQuery(String sql);

    long insert(String table, ContentValues values);
}
