/*
 * Keeps a per-version cache of incoming messages in the SQLite table CacheMsginfo and tracks each
 * version through a fetch-and-notify cycle. createVersions first adds placeholder rows for a
 * version range (isGet 0, syncNum 0, notify 0). queryUnsyncedMessages returns contiguous runs
 * still to fetch, updateSyncState writes the fetched content back and tells observers "*", and
 * insertMessage adds a row that is already fetched. Fetched rows are then read by
 * queryUnnotifiedMessages, flagged by markNotified and removed by deleteNotified or trimToVersion.
 * Observers come from ChangeNotifier through addObserver and removeObserver.
 */
package com.yuntongxun.ecsdk.core.contact;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.yuntongxun.ecsdk.core.CachedMessage;
import com.yuntongxun.ecsdk.core.MessageParser;
import com.yuntongxun.ecsdk.core.MsgRecord;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.storage.Database;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public final class CacheMsgStorage extends ChangeNotifier {

    /**
     * msgver is the primary key, so each version has at most one row. isGet marks rows whose
     * content is present, notify marks rows already handed out, and syncNum is compared with 3 by
     * the unsynced queries and with 2 by hasSyncPending.
     */
    public static final String[] CREATE_STATEMENTS = {
            "CREATE TABLE IF NOT EXISTS CacheMsginfo "
                    + "( msgver INTEGER PRIMARY KEY, crc INT, syncNum INT default 0 , notify INT default 0, content TEXT , isGet int default 0)"
    };

    /**
     * Exposes CREATE_STATEMENTS through SchemaProvider; each call returns the same array instance,
     * not a copy.
     */
    public static final class Schema implements com.yuntongxun.ecsdk.core.storage.SchemaProvider {
        @Override
        public final String[] getCreateStatements() {
            return CREATE_STATEMENTS;
        }
    }

    public CacheMsgStorage(Database database) {
        this.database = database;
    }

    /**
     * Returns fetched rows with notify 0 and start < msgver <= end, cut at the first gap. Rows are
     * read in cursor order, and reading stops once a version is more than one past the previous
     * one, so versions 11, 12, 14 give [11, 12]. Returns null, not an empty list, when the cursor
     * is null or has no rows.
     */
    private List<MsgRecord> queryMessagesInRange(int start, int end) {
        // All three row-reading queries select these five columns in this same order before
        // handing the cursor to MsgRecord.readFrom.
        String sql = "select msgver ,content ,isGet,syncNum ,crc from CacheMsginfo where isGet = 1 and notify = 0 and msgver > " + start + " and msgver <=" + end;
        Cursor cursor = this.database.rawQuery(sql);
        MsgRecord last = null;
        List<MsgRecord> ret = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ret = new ArrayList<MsgRecord>();
                while (cursor.moveToNext()) {
                    MsgRecord msg = new MsgRecord();
                    msg.readFrom(cursor);
                    if (last != null) {
                        int spread = msg.msgVer - last.msgVer;
                        if (spread > 1) {
                            break;
                        }
                    }
                    ret.add(msg);
                    last = msg;
                }
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Stores a message as already fetched, with syncNum 1, notify 0 and isGet 1. Returns -1 for a
     * null message, otherwise whatever Database.insert returns.
     */
    public final long insertMessage(CachedMessage message) {
        long result = -1;
        if (null == message) {
            return result;
        }
        ContentValues values = new ContentValues();
        values.put("msgver", Integer.valueOf(message.msgVer));
        values.put("crc", Long.valueOf(message.crc));
        values.put("syncNum", 1);
        values.put("notify", 0);
        values.put("content", message.content);
        values.put("isGet", 1);
        result = this.database.insert("CacheMsginfo", values);
        return result;
    }

    /**
     * True only when the lowest version above localMax has a syncNum of 2 or more. It is false
     * when no such row exists or no cursor comes back. Example: localMax 10, with row 11 at
     * syncNum 2 and row 12 at syncNum 0, gives true.
     */
    public final boolean hasSyncPending(int localMax) {
        String sql = "select syncNum from CacheMsginfo where " + "msgver > " + localMax + " order by msgver asc LIMIT 1";
        Cursor cursor = this.database.rawQuery(sql);
        boolean result = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0) >= 2;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Inserts one row per version from versionFrom through versionTo inclusive and leaves every
     * other column at its default, so createVersions(3, 5) adds rows 3, 4 and 5. All inserts share
     * one transaction. A failing insert, such as an msgver that already exists, is logged and
     * returns false before commitTransaction is reached.
     */
    public final boolean createVersions(int versionFrom, int versionTo) {
        int nTransaction = -1;
        try {
            nTransaction = this.database.beginTransaction();
            // This range check runs after the transaction is opened. A rejected range (versionFrom
            // of 0 or less, or above versionTo) therefore still goes through endTransaction in
            // finally, without a commit.
            if (versionFrom <= 0 || versionFrom > versionTo) {
                return false;
            }
            SQLiteStatement ss = database.compileStatement("INSERT INTO CacheMsginfo (msgver) VALUES (?)");
            for (int i = versionFrom; i <= versionTo; i++) {
                ss.bindLong(1, i);
                ss.executeInsert();
            }
            this.database.commitTransaction(nTransaction);

        } catch (Exception e) {
            ECLogger.errorWithThrowable("ECSDK.Storage", e, "get Exception on createMsgVer");
            return false;
        } finally {
            this.database.endTransaction(nTransaction);
        }
        return true;
    }

    /**
     * Returns false only when a row exists, its content parses through MessageParser and the
     * parsed crc equals crc. A missing row, content that does not parse, or a different crc all
     * count as changed. It compares the crc inside the stored content, not the crc column.
     */
    public final boolean isContentChanged(int msgver, long crc) {
        String sql = "select content from CacheMsginfo where " + "msgver = " + msgver;
        Cursor cursor = this.database.rawQuery(sql);
        boolean result = true;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                CachedMessage msg = MessageParser.parse(cursor.getString(0));
                if (msg != null && msg.crc == crc) {
                    result = false;
                }
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Writes isGet, content, syncNum and crc of each record onto the row with its msgVer, all in
     * one transaction, and only after the commit queues "*" for observers. A null or empty list
     * returns false without touching the database. An exception is logged and returns false, and
     * no observers are told.
     */
    public final boolean updateSyncState(List<MsgRecord> list) {
        if (list == null || list.isEmpty())
            return false;
        int nTransaction = -1;

        try {
            nTransaction = this.database.beginTransaction();
            for (MsgRecord e : list) {
                Database database = this.database;
                ContentValues values = new ContentValues();
                values.put("isGet", e.isGet);
                values.put("content", e.content);
                values.put("syncNum", e.syncNum);
                values.put("crc", e.crc);
                database.update("CacheMsginfo", values, "msgver=" + e.msgVer);
            }
            this.database.commitTransaction(nTransaction);
            dispatchAll();
        } catch (Exception e) {
            ECLogger.errorWithThrowable("ECSDK.CacheMsgStorage", e, "get Exception on updateSync");
            return false;
        } finally {
            this.database.endTransaction(nTransaction);
        }
        return true;
    }

    /**
     * The null where clause sets syncNum to 0 on every row, which puts rows back under the syncNum
     * < 3 filters.
     */
    public final long resetSyncNum() {
        ContentValues values = new ContentValues();
        values.put("syncNum", "0");
        return this.database.update("CacheMsginfo", values, null);
    }

    /**
     * versions is spliced as is into an IN list, so it must be comma-separated version numbers
     * such as "4,7,9". An empty value returns -1 without running a query.
     */
    public final long deleteVersions(String versions) {

        if (StringUtils2.isEmpty(versions)) {
            return -1;
        }
        return this.database.delete("CacheMsginfo", "msgver IN (" + versions + ")", null);
    }

    /**
     * Returns up to limit rows not yet fetched (isGet 0), with syncNum below 3 and msgver above
     * startVer, cut at the first gap as in queryMessagesInRange. Returns null when nothing
     * matches. LIMIT applies before the gap cut, so the result can be shorter than limit even when
     * more rows exist.
     */
    public final List<MsgRecord> queryUnsyncedMessages(int startVer, int limit) {
        String sql = "select msgver ,content ,isGet,syncNum ,crc from CacheMsginfo where isGet = 0 and syncNum < 3" + " and msgver > " + startVer + " LIMIT " + limit;
        Cursor cursor = this.database.rawQuery(sql);
        MsgRecord last = null;
        List<MsgRecord> ret = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                ret = new ArrayList<MsgRecord>();
                while (cursor.moveToNext()) {
                    MsgRecord msg = new MsgRecord();
                    msg.readFrom(cursor);
                    if (last != null) {
                        int spread = msg.msgVer - last.msgVer;
                        if (spread > 1) {
                            break;
                        }
                    }
                    ret.add(msg);
                    last = msg;
                }
            }
            cursor.close();
        }
        return ret;
    }

    /**
     * Sets notify to 1 on the rows of all non-null records, so the unnotified queries skip them
     * and deleteNotified can remove them. base marks where the version list starts, so a comma is
     * added only before the second and later versions.
     */
    public final void markNotified(List<MsgRecord> toNotifyItems) {
        if (null != toNotifyItems && !toNotifyItems.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            builder.append("msgver IN (");
            final int base = builder.length();
            for (MsgRecord variableX : toNotifyItems) {
                if (variableX != null) {
                    if (builder.length() > base) {
                        builder.append(",");
                    }
                    builder.append(variableX.msgVer);
                }
            }
            StringBuilder where = builder.append(")");

            ContentValues values = new ContentValues();
            values.put("notify", 1);
            this.database.update("CacheMsginfo", values, where.toString());
        }
    }

    /**
     * Checks one row above minVer with syncNum below 3 and reports whether its isGet is 1. The
     * query has no ORDER BY, so which row that is is not fixed. Returns false when there is no
     * such row.
     */
    public final boolean hasUnsyncedGet(int minVer) {
        String sql = "select syncNum ,isGet from CacheMsginfo where syncNum <3 and msgver > " + minVer + " limit 1";
        Cursor cursor = this.database.rawQuery(sql);
        boolean result = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(1) == 1;
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the highest msgver, or 0 when the query fails or gives no row. The cursor is closed
     * in finally even if reading it throws.
     */
    public final int getMaxVersion() {
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("select max(msgver) as maxVersion from CacheMsginfo");
            if (null != cursor && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("maxVersion"));
            }
        } catch (Exception e) {
            ECLogger.errorWithThrowable("ECSDK.Storage", e, "get Exception on getMaxVersion");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts fetched rows with notify 0 above startVer and applies no gap check, so the count can
     * exceed what queryUnnotifiedMessages returns. Returns 0 when there is no cursor.
     */
    public final int countUnnotified(int startVer) {
        String sql = "select count(msgver) from CacheMsginfo where isGet = 1 and notify = 0 and msgver > " + startVer;
        Cursor cursor = this.database.rawQuery(sql);
        int result = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        return result;
    }


    /**
     * When startVer is not below endVer there is no upper bound: all fetched rows with notify 0
     * above startVer are read, with the same gap cut, so (10, 10) may give 11, 12, 13. Otherwise
     * the call goes to queryMessagesInRange, so (10, 20) covers 11 through 20. Both paths return
     * null when nothing matches.
     */
    public final List<MsgRecord> queryUnnotifiedMessages(int startVer, int endVer) {
        if (startVer >= endVer) {
            String sql = "select msgver ,content ,isGet,syncNum ,crc from CacheMsginfo where isGet = 1 and notify = 0 and msgver > " + startVer;
            Cursor cursor = this.database.rawQuery(sql);
            MsgRecord last = null;
            List<MsgRecord> ret = null;
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    ret = new ArrayList<MsgRecord>();
                    while (cursor.moveToNext()) {
                        MsgRecord msg = new MsgRecord();
                        msg.readFrom(cursor);
                        if (last != null) {
                            int spread = msg.msgVer - last.msgVer;
                            if (spread > 1) {
                                break;
                            }
                        }
                        ret.add(msg);
                        last = msg;
                    }
                }
                cursor.close();
            }
            return ret;
        } else {
            return queryMessagesInRange(startVer, endVer);
        }
    }

    /**
     * Deletes only notified rows at or below end; rows with notify 0 stay. trimToVersion runs the
     * same delete.
     */
    public final long deleteNotified(int end) {
        return this.database.delete("CacheMsginfo", "msgver<=? and notify=?", new String[]{String.valueOf(end), "1"});
    }

    /**
     * Resets notify to 0 on every fetched row, so the unnotified queries return those rows again.
     */
    public final void clearNotify() {
        ContentValues values = new ContentValues();
        values.put("notify", 0);
        this.database.update("CacheMsginfo", values, " isGet = 1");
    }


    /**
     * The bound is inclusive, so startVer itself is deleted too, unlike the exclusive startVer of
     * the query methods.
     */
    public final long deleteFrom(int startVer) {
        return this.database.delete("CacheMsginfo", "msgver >= " + startVer, null);
    }

    private final Database database;

    /**
     * With a null looper the listener runs on the thread that dispatches; with a looper, each call
     * is posted to that looper.
     */
    public final void addObserver(ChangeListener listener, android.os.Looper looper) {
        registerListener(listener, looper);
    }

    public final void removeObserver(ChangeListener listener) {
        unregisterListener(listener);
    }

    /**
     * Counts every row above version, whatever its isGet or notify state.
     */
    public final int countAfterVersion(int version) {
        return this.database.count("CacheMsginfo", "msgver > ?", new String[]{String.valueOf(version)});
    }

    public final boolean hasMessagesAfter(int version) {
        return countAfterVersion(version) > 0;
    }

    /**
     * Same as queryUnnotifiedMessages, including the null result when nothing matches.
     */
    public final List<MsgRecord> queryNotifyMessages(int startVer, int endVer) {
        return queryUnnotifiedMessages(startVer, endVer);
    }

    public final int deleteByVersion(String version) {
        return this.database.delete("CacheMsginfo", "msgver = ?", new String[]{version});
    }

    public final int trimToVersion(int version) {
        return this.database.delete("CacheMsginfo", "msgver <= ? and notify = ?", new String[]{String.valueOf(version), "1"});
    }

    /**
     * Deletes each record's row with its own statement, outside any transaction; a null list is
     * ignored.
     */
    public final void removeRecords(List<MsgRecord> records) {
        if (records == null) {
            return;
        }
        for (MsgRecord record : records) {
            deleteByVersion(String.valueOf(record.msgVer));
        }
    }
}
