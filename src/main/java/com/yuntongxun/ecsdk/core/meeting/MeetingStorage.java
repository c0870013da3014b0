/*
 * Keeps meeting records in a SQLite table named meetings through the Database wrapper.
 * MeetingSchemaProvider exposes the creation statements. The class counts rows by type, inserts a
 * single record, batch-inserts a list inside one transaction, and maps a meetingNoUnlisten value
 * back to its meetingNo.
 */
package com.yuntongxun.ecsdk.core.meeting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.ecsdk.core.contact.ChangeNotifier;
import com.yuntongxun.ecsdk.core.storage.Database;
import com.yuntongxun.ecsdk.core.storage.SchemaProvider;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

import java.util.List;

public final class MeetingStorage extends ChangeNotifier
{
    /**
     * meetingNo is the primary key, and both numbers also have unique indexes, so inserting a
     * duplicate meetingNo or meetingNoUnlisten violates a constraint.
     */
    public static final String[] CREATE_SQLS = { 
        "CREATE TABLE IF NOT EXISTS meetings ( meetingNo TEXT default ''  PRIMARY KEY , \n meetingNoUnlisten TEXT,  \n listen  INT,\n type  INT,\n reserved1 INT,\n reserved2 TEXT);", 
        "CREATE UNIQUE INDEX IF NOT EXISTS meetingsNoIndex ON meetings (meetingNo)", 
        "CREATE UNIQUE INDEX IF NOT EXISTS meetingsNoUnlistenIndex ON meetings (meetingNoUnlisten)" };

    private final Database database;

    public MeetingStorage(Database db) {
        database = db;
    }

    public final long countByType(int type) {
        // Counts the rows whose type column equals the given value, passed as a bound argument.
        return database.count("meetings", "type=?", new String[]{ String.valueOf(type) });
    }

    public final long unregisterListener(MeetingInfo meetingInfo) {
        // A null record or an empty meetingNo returns -1 without touching the database. Otherwise
        // the method returns whatever Database.insert returns.
        if ((meetingInfo == null) || (StringUtils2.isNullOrEmpty(meetingInfo.meetingNo)))
        {
            return -1L;
        }

        Database localDatabase = this.database;
        ContentValues contentValue = new ContentValues();
        contentValue.put("meetingNo", meetingInfo.meetingNo);
        contentValue.put("type", Integer.valueOf(meetingInfo.type));
        contentValue.put("listen", Integer.valueOf(meetingInfo.listen));
        contentValue.put("meetingNoUnlisten", meetingInfo.meetingNoUnlisten);
        contentValue.put("reserved2", meetingInfo.reserved2);
        return localDatabase.insert("meetings", contentValue);
    }

    public final boolean insertMeetings(List<MeetingInfo> meetings) {
        // Starts at -1 so the finally block can always call endTransaction, even when
        // beginTransaction throws.
        int transactionId = -1;

        try {
        	transactionId = this.database.beginTransaction();
            // An empty list returns false after the transaction has begun. The finally block ends
            // it without a commit.
            if (meetings.isEmpty()) {
                return false;
            }

            // One compiled statement is reused for every row, with its five parameters rebound
            // each time.
            SQLiteStatement localSQLiteStatement = this.database.compileStatement("INSERT INTO meetings (meetingNo , type , listen , meetingNoUnlisten , reserved2) VALUES (?,?,?,?,?)");

            for (int i = 0; i < meetings.size(); i++) {
                MeetingInfo meetingInfo = meetings.get(i);
                localSQLiteStatement.bindString(1, meetingInfo.meetingNo);
                localSQLiteStatement.bindLong(2, meetingInfo.type);
                localSQLiteStatement.bindLong(3, meetingInfo.listen);
                // SQLiteStatement.bindString rejects null, so a record with a null string field
                // throws. The catch then returns false without committing.
                localSQLiteStatement.bindString(4, meetingInfo.meetingNoUnlisten);
                localSQLiteStatement.bindString(5, meetingInfo.reserved2);
                localSQLiteStatement.executeInsert();
            }

            // The commit is reached only after every row inserted, so a single failing row, such
            // as a duplicate key, skips the commit for the whole batch.
            this.database.commitTransaction(transactionId);
        } catch (Exception e) {
            ECLogger.errorWithThrowable("ECSDK.MeetingStorage", e, "");
            return false;
        } finally {
            this.database.endTransaction(transactionId);
        }
        return true;
    }

    public final String queryMeetingNo(String meetingNoUnlisten) {
        // The value is escaped into a quoted SQL literal. String.valueOf turns a null argument
        // into the text "null" before quoting.
        String sql = "select meetingNo from meetings where meetingNoUnlisten = " + DatabaseUtils.sqlEscapeString(String.valueOf(meetingNoUnlisten));

        Cursor cursor = this.database.rawQuery(sql);
        String meetingNo = null;
        // moveToLast picks the last matching row. With the unique index on meetingNoUnlisten there
        // is at most one, and none leaves the result null.
        if (cursor.moveToLast()) {
        	meetingNo = cursor.getString(0);
        }
        cursor.close();
        return meetingNo;
    }

    /**
     * Supplies CREATE_SQLS to the storage layer so the table and both indexes are created if they
     * do not exist.
     */
    public static final class MeetingSchemaProvider implements SchemaProvider
    {
        @Override
        public final String[] getTableSqls()
        {
            return MeetingStorage.CREATE_SQLS;
        }
    }
}
