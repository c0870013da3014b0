/*
 * Keeps one SQLite database open and gives storage modules a thin set of insert, query, update,
 * delete and transaction calls over it. Modules register a SchemaProvider under an integer id in a
 * static map that every instance shares. Each successful open() runs every registered provider's
 * statements, in registration order. open() must succeed before any other call, because the other
 * calls use db directly.
 */
package com.yuntongxun.ecsdk.core.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import java.util.LinkedHashMap;

/**
 * The account's SQLite database. Storage modules register their table schemas once; open()
 * creates the tables that are missing.
 */
public class Database implements SqlDatabase {

    /**
     * A LinkedHashMap keeps registration order. Registering an id again replaces its provider but
     * keeps the id's first position. Guarded by the Database.class lock.
     */
    private static final LinkedHashMap<Integer, SchemaProvider> schemas = new LinkedHashMap<Integer, SchemaProvider>();

    private SQLiteDatabase db;
    /**
     * Counts up by one per beginTransaction() for the life of this object and is never reset.
     */
    private int transactionId = 0;

    public static synchronized void registerSchema(SchemaProvider provider, int id) {
        schemas.put(id, provider);
    }

    /**
     * Takes the first non-null of the three getters. An empty array is not null, so it stops the
     * search and runs nothing.
     */
    private static String[] statementsOf(SchemaProvider p) {
        String[] s = p.getCreateStatements();
        if (s == null) {
            s = p.getTableSqls();
        }
        if (s == null) {
            s = p.getSchemaStatements();
        }
        return s;
    }

    /**
     * Returns false and leaves db null if opening the file or any schema statement throws
     * SQLiteException. Statements that ran before the failure are not undone.
     */
    public boolean open(String path) {
        try {
            db = SQLiteDatabase.openOrCreateDatabase(path, null);
            // Holds the same lock as registerSchema, so the map cannot change while it is being
            // iterated.
            synchronized (Database.class) {
                for (SchemaProvider p : schemas.values()) {
                    String[] statements = statementsOf(p);
                    if (statements == null) {
                        continue;
                    }
                    for (String sql : statements) {
                        db.execSQL(sql);
                    }
                }
            }
            return true;
        } catch (SQLiteException e) {
            db = null;
            return false;
        }
    }

    public void close() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    @Override
    public Cursor rawQuery(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor query(String table, String where) {
        return db.query(table, null, where, null, null, null, null);
    }

    @Override
    public long insert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }

    public long replace(String table, String primaryKey, ContentValues values) {
        return db.replace(table, primaryKey, values);
    }

    public int update(String table, ContentValues values, String where) {
        return db.update(table, values, where, null);
    }

    public int delete(String table, String where, String[] args) {
        return db.delete(table, where, args);
    }

    /**
     * queryNumEntries returns a long, and the cast keeps only its low 32 bits.
     */
    public int count(String table, String where, String[] args) {
        return (int) DatabaseUtils.queryNumEntries(db, table, where, args);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db.compileStatement(sql);
    }

    /** Starts a transaction and returns its id for commit and end. */
    public int beginTransaction() {
        db.beginTransaction();
        // Pre-increment makes the first id 1, then 2, and so on.
        return ++transactionId;
    }

    /**
     * Only marks the open transaction as successful; the id is not read. The changes are committed
     * when endTransaction runs; ending without this mark rolls them back.
     */
    public void commitTransaction(int id) {
        db.setTransactionSuccessful();
    }

    public void endTransaction(int id) {
        db.endTransaction();
    }
}
