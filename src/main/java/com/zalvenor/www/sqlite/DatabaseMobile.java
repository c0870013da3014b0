/*
 * Stores phone-number records in ten parallel SQLite tables, tb_mobile0 through tb_mobile9, inside
 * tb_mobile.db, and a shared static suffix picks which table every read and write targets. A
 * caller builds an instance, sets the suffix, calls open() to get a writable connection through
 * the nested helper, runs the record methods, then calls close(). saveOrUpdate reads the stored
 * owner first and then inserts, updates or does nothing for that number. The helper creates all
 * ten tables on first use and, when upgrading from schema 46, rebuilds each one through
 * migrateTable while copying its data over.
 */
package com.zalvenor.www.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalvenor.www.util.DateUtils;

/* 手机表 */
public class DatabaseMobile {
    // 表和字段都统一命名
    public static final String MOBILE = "mobile"; // 电话
    /**
     * saveOrUpdate fills this from mobile.substring(7, 11), the 8th to 11th characters, which are
     * the last four digits of an 11-character number.
     */
    public static final String LAST4 = "last4"; // 电话后4位
    public static final String MAN = ""; // 所有人
    public static final String ADDR = "addr"; // 联系地址
    public static final String NOTE = "note"; // 备注
    public static final String TIMESTAMP = "timestamp"; // 时间
    public static final String ID = ""; // 用户自动增长的ID
    /**
     * 0 means not yet uploaded. New rows default to 0 unless a writer sets it, and saveOrUpdate
     * writes 1.
     */
    public static final String IS_UP = "isup"; // 是否已经上传服务器

    private static final String EMPTY_STRING = ""; // 空字符串
    private static final String TAG = "DatabaseMobile";
    private static final String TABLE_NAME = "tb_mobile";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing files, but onUpgrade
     * only migrates when the stored version is 46.
     */
    private static final int DATABASE_VERSION = 47;    // 当前SQLite数据库的版本

    // 分表后缀，拼接在表名之后
    private static String tableSuffix;

    public String getTableSuffix() {
        return tableSuffix;
    }

    /**
     * Writes a static field, so the suffix is shared by every DatabaseMobile instance. It must be
     * set before any record method runs, since each one appends it to the table name; for example,
     * "3" addresses tb_mobile3.
     */
    public void setTableSuffix(String tableSuffix) {
        DatabaseMobile.tableSuffix = tableSuffix;
    }

    // SQL建表语句
    private static String createTableSql(String tableSuffix) {
        // Builds the schema for one suffix, so suffix "4" gives tb_mobile4. Because id
        // autoincrements and isup defaults to 0, rows written without those columns get a fresh id
        // and count as not uploaded.
        return "create table " + TABLE_NAME + tableSuffix + " (id integer primary key autoincrement, "
                + MOBILE + " text not null, " + LAST4 + " text not null,"
                +IS_UP+" int not null default(0),"
                + "man text null, "
                + ADDR + " text null, "
                + NOTE + " text null, "
                + TIMESTAMP + " DATETIME not null"
                + ");";
    }

    private DatabaseHelper dbHelper;// 数据库操作类
    private final Context context;
    /**
     * Set by open() and used by every record method, so open() must run before any of them.
     */
    private SQLiteDatabase db;// 创建数据库

    public DatabaseMobile(Context ctx) {
        this.context = ctx;
    }

    // 打开数据库
    public DatabaseMobile open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        // getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored version
        // is older than 47.
        db = dbHelper.getWritableDatabase();
        return this;
    }

    // 关闭数据库
    public void close() {
        // Closing the helper also closes the connection that open() obtained from it.
        dbHelper.close();
    }

    // 添加记录
    public long addRecord(String mobile, String man, String last4, String addr, String note) {
        // 将待插入的新记录赋值给ContentValues类的实例initialValues
        ContentValues initialValues = new ContentValues();
        initialValues.put(MOBILE, mobile);
        initialValues.put(MAN, man);
        initialValues.put(LAST4, last4);
        initialValues.put(ADDR, addr);
        initialValues.put(NOTE, note);
        // The timestamp is taken at insert time, and isup is left to its column default of 0, so
        // queryNotUploaded will return this row.
        initialValues.put(TIMESTAMP, DateUtils.nowDateTime());
        System.out.println("数据插入成功！");
        // insert returns the new row id, or -1 if SQLite rejects the row.
        return db.insert(TABLE_NAME + tableSuffix, null, initialValues);
    }

    // 删除一条记录
    public boolean deleteRecord(long rowId) {
        System.out.println("删除数据成功");
        // delete returns the number of rows removed, so true means at least one row matched.
        return db.delete(TABLE_NAME + tableSuffix, ID + "" + rowId, null) > 0;
    }

    // 返回所有记录
    public Cursor queryAll() {
        // The cursor starts before the first row, and the caller owns it and must close it.
        return db.query(TABLE_NAME + tableSuffix, new String[]{ID, MOBILE, LAST4, MAN, NOTE, TIMESTAMP}, null,
                null, null, null, null);
    }

    // 返回指定ID的记录
    public Cursor queryById(long rowId) throws SQLException {
        Cursor mCursor =
                db.query(true, TABLE_NAME + tableSuffix, new String[]{ID, MAN, "", ""}, ID + ""
                                + rowId, null, null, null, null, null);
        // The cursor is positioned on the first row so callers can read columns directly; when
        // nothing matched, moveToFirst returns false and there is no current row.
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // 返回last4字段相同的记录
    public Cursor queryByLast4(String searchKey) throws SQLException {
        // Several numbers can share the same last four digits, so this can return many rows;
        // distinct drops repeated (mobile, owner) pairs.
        Cursor mCursor =
                db.query(true, TABLE_NAME + tableSuffix, new String[]{MOBILE, MAN}, LAST4 + "=?",
                        new String[]{String.valueOf(searchKey)}, null, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public int countByMobile(String mobile) throws SQLException {

        // distinct collapses all matching rows into at most one, so the result is 0 when the
        // number is absent and 1 when it is stored once or more.
        Cursor result=db.rawQuery("select distinct mobile from "+TABLE_NAME+tableSuffix+"  where mobile=?",
                new String[]{String.valueOf(mobile)});
        int num=0;
        if (result != null) {
            result.moveToFirst();
            if(result.getCount()>0){
                num =result.getCount();
            }
        }
        result.close();
        return num;
    }
    //返回联系人信息
    public String getMenByMobile(String mobile) throws SQLException {

        // Collects each different owner recorded for the number and joins them with commas, so two
        // rows with owners A and B give "A,B".
        Cursor result=db.rawQuery("select distinct man from "+TABLE_NAME+tableSuffix+"  where mobile=?",
                new String[]{String.valueOf(mobile)});
        String man="";
        if (result != null) {
            result.moveToFirst();
            if(result.getCount()>0){
               // The do-while reads the current row before advancing, which works because the
               // getCount check guarantees moveToFirst landed on a row.
               do {
                   if(man==""){
                       man=result.getString(0);
                   }else{
                       man=man+","+result.getString(0);
                   }

               } while (result.moveToNext());

            }
        }
        return man;
    }
    // 返回具有相同mobile的人员姓名和联系地址【只返回第一个】
    public Cursor queryManAndAddr(String mobile) throws SQLException {
        // limit 0,1 keeps only the first matching row, so at most one (man, addr) pair comes back.
        Cursor mCursor =
                db.rawQuery("select man,addr from "+TABLE_NAME+tableSuffix+"  where mobile=? limit 0,1",
                        new String[]{String.valueOf(mobile)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    // 返回所有未上传的记录
    public Cursor queryNotUploaded() throws SQLException {
        // Returns at most 100 rows with isup = 0. Marked rows drop out of this filter, so repeated
        // calls after markUploaded walk through a larger backlog.
        Cursor mCursor =
                db.rawQuery("select id,mobile,man,addr,timestamp from "+TABLE_NAME+tableSuffix+"  where "+IS_UP+"=0 limit 0,100", null);
        System.out.println("select id,mobile,man,addr,timestamp from "+TABLE_NAME+tableSuffix+"  where "+IS_UP+"=0 limit 0,100");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public int countMobile(String mobile) throws SQLException {

        // count(*) always yields one row, so getInt(0) is the number of rows for this mobile,
        // duplicates included. countByMobile, by contrast, returns no more than 1.
        Cursor result = db.rawQuery("select count(*) from "+TABLE_NAME+tableSuffix+"  where mobile=?",
                new String[]{String.valueOf(mobile)});
        return result != null && result.moveToFirst() ? result.getInt(0) : 0;
    }

    // 更新一条记录
    public boolean updateRecord(int rowId, String man, String addr, String note) {
        // Only owner, address and note change; mobile, last4, timestamp and isup keep their stored
        // values.
        ContentValues args = new ContentValues();
        args.put(MAN, man);
        args.put(ADDR, addr);
        args.put(NOTE, note);
        return db.update(TABLE_NAME + tableSuffix, args, ID + "" + rowId, null) > 0;
    }

    /**
     * Returns true whichever branch runs. On the insert and update paths, mobile needs at least 11
     * characters, or substring(7, 11) throws StringIndexOutOfBoundsException.
     */
    public boolean saveOrUpdate(String mobile, String man, String addr, String time) {


        // 0 means no row or a different owner, so insert; 1 means the first row's owner is an
        // empty string, so update; 2 means the same owner, so nothing happens. For example, a
        // stored owner A and a call with owner B leave this at 0, which inserts a second row for
        // the same number.
        int timeCode=0;
        //首先查询一下数据，如果查不到结果，就插入一条；所有人为空就更新，和所有人一致就不作处理

        Cursor result = db.rawQuery("select man from " + TABLE_NAME + tableSuffix + "  where mobile=?",
                new String[]{String.valueOf(mobile)});
        // Only the first row for the number decides the outcome, even when several rows exist.
        if (result.getCount() > 0) {
            if (result.moveToFirst()) {
                if (result.getString(0).equals("")) { //如果查询结果为空，需要更新
                    timeCode = 1;
                } else if (result.getString(0).equals(man)){
                    //相同不作处理
                    timeCode=2;
                }

            }
        }
        if(timeCode==1){
            ContentValues args = new ContentValues();
            args.put(MAN, man);
            args.put(ADDR, addr);
            args.put(TIMESTAMP, time);
            // For 13812345678, substring(7, 11) gives 5678.
            args.put(LAST4, mobile.substring(7, 11));
            // Rows written here are marked as already uploaded, so queryNotUploaded never returns
            // them.
            args.put(IS_UP, 1);
            args.put(NOTE, "");
            // The update matches on mobile, so it changes every row with this number, not only the
            // first one inspected.
            db.update(TABLE_NAME + tableSuffix, args, MOBILE + "=?", new String[]{mobile});
            System.out.println("更新数据成功！");
        }else if (timeCode==0){
            ContentValues values = new ContentValues();
            values.put(MOBILE, mobile);
            values.put(MAN, man);
            values.put(LAST4, mobile.substring(7, 11));
            values.put(ADDR, addr);
            values.put(NOTE, "");
            values.put(IS_UP, 1);
            values.put(TIMESTAMP, time);
            db.insert(TABLE_NAME + tableSuffix, null, values);
            System.out.println("数据插入成功！");
        }
        return true;
    }


    // 标记某一条记录已经上传
    public boolean markUploaded(String rowId) throws SQLException {
        // Setting isup to 1 removes the row from later queryNotUploaded results.
        ContentValues updVal = new ContentValues();
        updVal.put(IS_UP, Integer.valueOf(1));
        return db.update(TABLE_NAME + tableSuffix, updVal, ID + "" + rowId + ")", null) > 0;
    }


    // 创建数据库助手。extends之后还需要实现两个重要的方法——onCreate()和onUpgrade()
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // The file is named after the base table, tb_mobile.db, and carries version 47.
            super(context, TABLE_NAME + ".db", null, DATABASE_VERSION);
        }

        // 创建数据库后，对数据库的操作
        @Override
         public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet, and creates all ten tables so
            // that any suffix from 0 to 9 is valid.
            Log.i(TAG, "Creating DataBase: ");

            // execute all create table statements

            db.execSQL(createTableSql("0"));
            db.execSQL(createTableSql("1"));
            db.execSQL(createTableSql("2"));
            db.execSQL(createTableSql("3"));
            db.execSQL(createTableSql("4"));
            db.execSQL(createTableSql("5"));
            db.execSQL(createTableSql("6"));
            db.execSQL(createTableSql("7"));
            db.execSQL(createTableSql("8"));
            db.execSQL(createTableSql("9"));
            System.out.println("创建数据库成功！");

        }

        // 更新数据库：从46升级时逐个重建10张分表并迁移数据
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + "" + newVersion);

            // Only a stored version of 46 triggers migration; upgrades from any other version just
            // log and leave the tables unchanged.
            if (oldVersion != newVersion && 46 == oldVersion) {
                for(int i = 0; i <= 9; i++) {
                     // The column list leaves out id and isup, so copied rows get new
                     // autoincrement ids and isup falls back to 0, which makes every migrated row
                     // count as not uploaded again.
                     DatabaseMobile.migrateTable(db, TABLE_NAME, MOBILE + "," + LAST4
                             + ",man," + ADDR + "," + NOTE + "," + TIMESTAMP
                            , Integer.toString(i), DATABASE_VERSION);
                }
            }
            System.out.println("更新数据库成功！");
        }


    }
    /**
     * Rebuilds one suffix table to the current schema inside one transaction. It renames the old
     * table to a _temp name, creates the new table, copies the listed columns, drops the temp
     * table and stamps the version. Every listed column must exist in both the old and new tables.
     */
    protected static void migrateTable(SQLiteDatabase db, String tableName, String columnNames, String suffix, int newVersion) {
        try {
            // A failing step skips setTransactionSuccessful, so endTransaction in finally rolls
            // back that table's rename and copy. The error is only printed, and onUpgrade's loop
            // goes on to the next suffix.
            db.beginTransaction();
            // step 1 rename existing table
            String tempTableName = tableName + suffix + "_temp";
            // For suffix 3 this renames tb_mobile3 to tb_mobile3_temp, which frees the name for
            // the new table.
            String alterTableSQL = "ALTER TABLE " + tableName + suffix + " RENAME TO " + tempTableName;
            db.execSQL(alterTableSQL);
            // step 2 create new table
            db.execSQL(createTableSql(suffix));
            // step 3 copy old data to new table
            String copyTableSQL
                    = "INSERT INTO " + tableName + suffix + " (" + columnNames + ")  SELECT " + columnNames + " FROM " + tempTableName;
            db.execSQL(copyTableSQL);
            // step 4 remove temp table
            String dropTableSQLSQL = "DROP TABLE IF EXISTS " + tempTableName;
            db.execSQL(dropTableSQLSQL);
            // step 5 set new version
            db.setVersion(newVersion);
            // all OK set transaction successful
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
