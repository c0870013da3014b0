/*
 * Stores and queries a courier app's local SQLite data: a parcel list, a pre-entry list, a
 * per-user station list, a full-text customer table with its change log, print tasks and customer
 * replies. open() must run first. It builds the nested DatabaseOpenHelper, which creates or
 * upgrades the schema, and keeps the resulting SQLiteDatabase in a field that every other method
 * uses. Per-user table names are fixed when the object is built, and many methods that touch those
 * tables first rerun their "if not exists" DDL, so a missing table is created on demand. The short
 * public methods near the end only forward to the worker methods above them.
 */
package com.zalvenor.www.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.zalvenor.www.bean.ReplyBean;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动使用SQLite完成对数据库的一般操作
 * */
// Helper class for getting common SQL functions.
public class KuaidiDatabase {

	// Database identifiers and version.
	private static final String logTag = "DatabaseUtil";
	/**
	 * The helper opens the file named by this constant plus ".db".
	 */
	private static final String databaseBaseName = "kuaidi";
	/**
	 * When this is higher than the stored version, SQLiteOpenHelper calls onUpgrade with the
	 * stored value. onUpgrade has a branch for each old value from 1 through 8.
	 */
	private static final int databaseVersion = 9;

	/**
	 * Built anew on each open(); close() closes it.
	 */
	private DatabaseOpenHelper dbHelper;
	/**
	 * Shared handle for every query and update. It stays null until open() runs, so calling any
	 * other method before that throws a NullPointerException.
	 */
	private SQLiteDatabase database;
	/**
	 * The helper is given this context's application context, not the context itself.
	 */
	private final Context appContext;

	// SQL Constants used by the general SQL functions.
	public static final String recordColumn = "record";
	public static final String smsColumn = "sms";
	public static final String listIdColumn = "listid";
	public static final String typesColumn = "types";
	public static final String adminNameColumn = "adminname"; // 管理员
	public static final String direcColumn = "direc"; // 方向
	public static final String taskIdColumn = "taskid"; // 任务ID
	public static final String last1Column = "last1";
	public static final String lastDateColumn = "lastdate";
	public static final String lastIdColumn = "lastid";

	public static final String titleColumn = "title"; // 标题
	public static final String contentColumn = "content"; // 内容

	public static final String printIdColumn = "printid"; // printid
	public static final String printJsonColumn = "printjson"; // json
	public static final String printStatusColumn = "printstatus"; // 状态
	public static final String printStr1Column = "printstr1";
	public static final String printStr2Column = "printstr2";
	public static final String printStr3Column = "printstr3";

	public static final String usernameColumn = "username";
	public static final String mKeyColumn = "m_key";
	public static final String replyreadColumn = "replyread";
	public static final String replysenderColumn = "replysender";
	public static final String replyIdColumn = "replyid";
	public static final String replyTimeColumn = "replytime";
	public static final String sourceConColumn = "source_con";
	public static final String sendTimeColumn = "send_time";
	public static final String comidIdColumn = "comid_id";
	/**
	 * Holds the same string "type" as typeColumn below.
	 */
	public static final String replyTypeColumn = "type";
	public static final String numColumn = "num";

	public static final String letterColumn = "letter";
	public static final String stateColumn = "state";
	public static final String last4Column = "last4"; // 手机号末4位
	public static final String addrColumn = "addr"; // 地址
	public static final String typeColumn = "type";
	public static final String statusColumn = "status";

	// 表名
	private static final String errorTable = "tb_error"; // 失败表 错误重发
	private static final String taskTable = "tb_task"; // 按时间任务管理
	private static final String blackTable = "tb_black"; // 黑名单数据库表
	private static final String msgTable = "tb_msg"; // 消息数据库表
	private static final String cusTable = "tb_cus"; // 客户管理数据库表
	private static final String replyListTable = "tb_reply_list"; // 回复表
	// 表名取自已保存的用户名，构造函数传入的用户名不影响表名
	private String currentUser = PreferenceUtils.getString("username", "");
	/**
	 * Each of these three names ends with the username read from preferences when the object is
	 * built. Each saved user therefore gets separate customer, change-log and station tables
	 * inside the one database file.
	 */
	private String cusVirtualTable = "tb_cus_vir_" + currentUser; // 客户管理数据库表
	private String cusUpdateDateTable = "tb_cus_up_date_" + currentUser; // 客户管理数据库记录表
	private String printTable = "tb_print_task"; // 打印数据表
	private String stationTable = "tb_station_" + currentUser; // 驿站数据表
	/**
	 * The customer methods below read and write cusVirtualTable, not this table. This table
	 * carries the index and the update trigger.
	 */
	private static final String createCusTableSql = "create table if not exists " + cusTable + "(id integer primary key autoincrement, mobile text not null, letter text not null, state text not null, man text null, last4 text not null,addr text null, note text null, adddate DATETIME not null);";
	/**
	 * This is an FTS3 table, so SQLite does not enforce the column types and constraints written
	 * here. Every search below uses MATCH against one named column.
	 */
	private String createCusVirtualSql = "create virtual table if not exists " + cusVirtualTable + " using fts3(id integer primary key autoincrement, mobile text not null, letter text not null, state text not null, man text not null, last4 text not null,addr text null, note text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);";
	private static final String createCusIndexSql = "CREATE INDEX if not exists idx_tb_cus ON " + cusTable + "(mobile,last4);";
	private String createCusUpdateDateSql = "create table if not exists " + cusUpdateDateTable + "(id integer primary key autoincrement, man text not null, mobile text not null, addr text null, note text null, state text null, str1 text null, str2 text null,adddate DATETIME not null);";
	/**
	 * After any update of the plain customer table, this copies the new mobile into every
	 * full-text row whose state is '0'. It has no "if not exists", so running it a second time
	 * would fail.
	 */
	private String createCusTriggerSql = "create trigger " + cusVirtualTable + "_update after update on " + cusTable + " begin update " + cusVirtualTable + " set mobile = new.mobile where state = '0'; end;";
	private String createPrintSql = "create table if not exists " + printTable + "(id integer primary key autoincrement, printid text not null, printjson text not null, printstatus int not null, printstr1 text null, printstr2 text null, printstr3 text null,adddate DATETIME not null);";
	private final String createStationSql = "create table if not exists " + stationTable + " (id integer primary key autoincrement, mobile text not null, orderid int not null, issms int not null, smsok int not null,isget int not null,man text null,orderid10 int not null, getdate DATETIME null,note text null, adddate DATETIME not null,grid text null,gridstr text null,num text null,str1 text null,str2 text null,str3 text null,markimage text null,m_lable text null,markname text null,mark int not null default(0), int1 int not null default(0), int2 int not null default(0), int3 int not null default(0), daofu decimal(18,2) not null default(0.00));";
	/**
	 * This statement has no "if not exists". Running it against an existing table throws, which is
	 * why insertReplies wraps it in an empty catch.
	 */
	private static final String createReplyListTableSql = "create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);";


	/**
	 * Does not touch the database; call open() next. The username given here only reaches
	 * getTableSuffix.
	 */
	public KuaidiDatabase(Context context, String username) {
		this.appContext = context;
		currentUser = username;
	}

	// Open the database connection.
	public synchronized KuaidiDatabase open() throws SQLException {
		// Create or open the database.
		dbHelper = new DatabaseOpenHelper(appContext.getApplicationContext());

		// The helper is passed to DatabaseManager, and the handle comes back from it. Opening
		// through SQLiteOpenHelper is the point where the schema gets created or upgraded.
		DatabaseManager.initializeInstance(dbHelper);
		database = DatabaseManager.getInstance().openDatabase();
		return this;
	}

	/**
	 * Closes only the helper. The database field still holds the old handle, so work after close()
	 * needs another open().
	 */
	public void close() {
		if (dbHelper != null)
			dbHelper.close();
	}

	/**
	 * 常用表的增删查改
	 */
	
	public static final String idColumn = "id";
	public static final String mobileColumn = "mobile";
	public static final String issmsColumn = "issms";
	public static final String smsokColumn = "smsok";
	public static final String isgetColumn = "isget";
	public static final String manColumn = "man";
	public static final String gridColumn = "grid";
	public static final String gridStrColumn = "gridstr";
	public static final String getDateColumn = "getdate";
	public static final String orderIdColumn = "orderid";
	public static final String orderId10Column = "orderid10";
	public static final String addDateColumn = "adddate";
	public static final String noteColumn = "note";
	public static final String daofuColumn = "daofu";
	public static final String str1Column = "str1";
	public static final String str2Column = "str2";
	public static final String str3Column = "str3";
	public static final String int1Column = "int1";
	public static final String int2Column = "int2";
	public static final String int3Column = "int3";
	public static final String markColumn = "mark";
	public static final String markImageColumn = "markimage";
	public static final String markNameColumn = "markname";
	private static final String preListTable = "tb_pre_list"; // 预录数据表
	private static final String listTable = "tb_list"; // 记录表
	
	/**
	 * Parcel-list schema, used by onCreate and by migrateTable. The insert and update methods
	 * derive orderid10 from orderid. setInt1 and clearInt1 set and clear int1. int2 holds the
	 * insert's from value: 2 for batch inserts, and 1 after setInt2. markListSms sets issms to 1
	 * and smsok to 2.
	 */
	private static final String createListTableSql = "create table " + listTable +
		" (" + idColumn + " integer primary key autoincrement, " +
		mobileColumn + " text not null, " + 
		orderIdColumn + " int not null, " + 
		orderId10Column + " int not null, " + 
		issmsColumn + " int not null, " +
		smsokColumn + " int not null," + 
		isgetColumn + " int not null," + 
		manColumn + " text null," +
		getDateColumn + " DATETIME null," +
		noteColumn + " text null, " + 
		addDateColumn + " DATETIME not null," +
		gridColumn + " text null," + 
		gridStrColumn + " text null," +
		numColumn + " text null," +
		str1Column + " text null," + 
		str2Column + " text null," + 
		str3Column + " text null," +
		markNameColumn + " text null," +
		markColumn + " int not null default(0), " + 
		int1Column + " int not null  default(0), " + 
		int2Column + " int not null  default(0), " + 
		int3Column + " int not null  default(0), " + 
		daofuColumn + " decimal(18,2) not null   default(0.00)" + ");"
		;

	/**
	 * Inserts one parcel row with its flags zeroed and adddate set to now. Returns the new row id,
	 * or -1 when SQLiteDatabase.insert fails, for example when mobile is null and hits the not
	 * null column.
	 */
	public long insertListRecord(String mobile, int orderid, int from, String grid, String num,
			int mark, String markname, String daofu, String str2, String str1) {
		// A null or empty daofu becomes "0", so the not null decimal column gets a value.
		String _daofu = daofu;
		if (TextUtils.isEmpty(daofu))
			_daofu = "0";
		ContentValues cv2 = new ContentValues();
		cv2.put(mobileColumn, mobile);
		cv2.put(issmsColumn, 0);
		// Groups running numbers into blocks of ten: orderid 1 to 10 gives 1, 11 gives 2, and 25
		// gives 3. Java integer division truncates toward zero, so orderid 0 also gives 1.
		int orderid10 = (orderid - 1) / 10 + 1;
		cv2.put(orderIdColumn, orderid);
		cv2.put(orderId10Column, orderid10);
		cv2.put(smsokColumn, 0);
		cv2.put(isgetColumn, 0);
		cv2.put(markColumn, 0);
		cv2.put(int1Column, 0);
		cv2.put(int2Column, from);
		cv2.put(int3Column, 0);
		cv2.put(str1Column, str1);
		cv2.put(str2Column, str2);
		cv2.put(gridColumn, grid);
		cv2.put(numColumn, num);
		// ContentValues keeps only the last put for a key, so the stored mark is the argument, not
		// the 0 put above.
		cv2.put(markColumn, mark);
		cv2.put(markNameColumn, markname);
		cv2.put(daofuColumn, _daofu);
		cv2.put(addDateColumn, DateUtils.nowDateTime());
		System.out.println("数据插入成功！");
		return database.insert(listTable, null, cv2);
	}
	
	/**********************预录数据表*************************/
	public static final String preNameColumn = "pre_name";
	public static final String mIdColumn = "m_id";
	public static final String stampColumn = "stamp";
	public static final String mContentColumn = "m_content";
	public static final String mTotalColumn = "m_total";
	public static final String mLableColumn = "m_lable";
	private static final String createPreListTableSql = "create table if not exists " + preListTable +
			" (" + idColumn + " integer primary key autoincrement, " +
			preNameColumn + " text not null, " + 
			mIdColumn + " text null, " + 
			stampColumn + " text not null, " + 
			mContentColumn + " text null, " + 
			mKeyColumn + " text null, " + 
			mTotalColumn + " int default(1), " + 
			mobileColumn + " text not null, " + 
			orderIdColumn + " int not null, " + 
			issmsColumn + " int not null, " +
			smsokColumn + " int not null," + 
			isgetColumn + " int not null," + 
			manColumn + " text null," + 
			orderId10Column + " int not null, " +
			getDateColumn + " DATETIME null," +
			noteColumn + " text null, " + 
			addDateColumn + " DATETIME not null," +
			gridColumn + " text null," + 
			gridStrColumn + " text null," +
			numColumn + " text null," +
			str1Column + " text null," + 
			str2Column + " text null," + 
			str3Column + " text null," +
			markNameColumn + " text null," +
			markColumn + " int not null default(0), " + 
			int1Column + " int not null default(0), " + 
			int2Column + " int not null default(0), " + 
			int3Column + " int not null default(0), " + 
			daofuColumn + " decimal(18,2) not null default(0.00)" + ");"
			;
	
	/**
	 * Adds one pre-entry row using the same flags and orderid10 rule as insertListRecord. stamp
	 * ties the row to a group that the stamp methods read, rename and delete as a unit. The group
	 * fields start empty until updatePreByStamp fills them.
	 */
	public long insertPreRecord(String mobile, int orderid, int from, String grid,
			String str2, String str1, String stamp, String preName) {
		ContentValues cv2 = new ContentValues();
		cv2.put(mobileColumn, mobile);
		cv2.put(issmsColumn, 0);
		int orderid10 = (orderid - 1) / 10 + 1;
		cv2.put(orderIdColumn, orderid);
		cv2.put(orderId10Column, orderid10);
		cv2.put(smsokColumn, 0);
		cv2.put(isgetColumn, 0);
		cv2.put(markColumn, 0);
		cv2.put(int1Column, 0);
		cv2.put(int2Column, from);
		cv2.put(int3Column, 0);
		cv2.put(str1Column, str1);
		cv2.put(str2Column, str2);
		cv2.put(gridColumn, grid);
		cv2.put(numColumn, "");
		cv2.put(markColumn, 0);
		cv2.put(markNameColumn, "");
		cv2.put(daofuColumn, "");
		cv2.put(addDateColumn, DateUtils.nowDateTime());
		cv2.put(preNameColumn, preName);
		cv2.put(mIdColumn, "");
		cv2.put(mKeyColumn, "");
		cv2.put(mContentColumn, "");
		cv2.put(mTotalColumn, 1);
		cv2.put(stampColumn, stamp);
		System.out.println("预录数据插入成功！");
		return database.insert(preListTable, null, cv2);
	}
	
	/***************************内部驿站表********************************/
	
	public long insertStationRecord(String mobile, int orderid, int from, String grid, String num,
			int mark,String markname,String markimage, String daofu, String str2, String str1, String m_lable, String str3) {
		// Station rows carry more display fields than list rows, such as markimage, m_lable and
		// str3. This method does not create the table. The current user's station table must
		// already exist, from onCreate, onUpgrade or one of the lazy DDL calls.
		ContentValues cv2 = new ContentValues();
		cv2.put(mobileColumn, mobile);
		cv2.put(issmsColumn, 0);
		int orderid10 = (orderid - 1) / 10 + 1;
		cv2.put(orderIdColumn, orderid);
		cv2.put(orderId10Column, orderid10);
		cv2.put(smsokColumn, 0);
		cv2.put(isgetColumn, 0);
		cv2.put(markColumn, 0);
		cv2.put(int1Column, 0);
		cv2.put(int2Column, from);
		cv2.put(int3Column, 0);
		cv2.put(str1Column, str1);
		cv2.put(str2Column, str2);
		cv2.put(str3Column, str3);
		cv2.put(gridColumn, grid);
		cv2.put(numColumn, num);
		cv2.put(markColumn, mark);
		cv2.put(markNameColumn, markname);
		cv2.put(markImageColumn, markimage);
		cv2.put(daofuColumn, daofu);
		cv2.put(mLableColumn, m_lable);
		cv2.put(addDateColumn, DateUtils.nowDateTime());
		System.out.println("驿站入库数据插入成功！");
		return database.insert(stationTable, null, cv2);
	}
	
	/**
	 * Returns fourteen chosen columns from the current user's station table, newest adddate first.
	 */
	public Cursor queryStations() throws SQLiteException {
		try{
			// The table name carries the user, so a user who first appears after the file was
			// created or upgraded has no table yet. This line creates it. The empty catch drops
			// any DDL error so the select still runs.
			database.execSQL(createStationSql);
		} catch (Exception e){}
		return database.rawQuery("select num,grid,orderid,markimage,markname,mark,mobile,id,daofu,issms,adddate,m_lable,str1,str3 from " + stationTable + " order by adddate desc",null);
	}
	
	/**
	 * Same lazy creation, then every column of every station row, in no stated order.
	 */
	public Cursor queryAllStations() throws SQLiteException {
		try{
			database.execSQL(createStationSql);
		} catch (Exception e){}
		return database.rawQuery("select * from " + stationTable, null);
	}
	
	/**
	 * Rewrites the editable fields of one station row and recomputes orderid10 from the new
	 * orderid. Only an empty daofu is replaced by "0". Returns true when at least one row changed.
	 */
	public boolean updateStationRecord(int id, String mobile, int orderid, String grid, String num, String daofu, String adddate) {
		ContentValues updateValues = new ContentValues();
		String _daofu = daofu;
		if ("".equals(daofu))
			_daofu = "0";
		updateValues.put(mobileColumn, mobile);
		updateValues.put(orderIdColumn, orderid);
		updateValues.put(gridColumn, grid);
		updateValues.put(numColumn, num);
		updateValues.put(daofuColumn, _daofu);
		updateValues.put(addDateColumn, adddate);
		int orderid10 = (orderid - 1) / 10 + 1;
		updateValues.put(orderId10Column, orderid10);
		// A missing id matches no row, so the method returns false.
		return database.update(stationTable, updateValues, idColumn + "=" + id, null) > 0;
	}
	
	/**
	 * markid arrives as a string for the int mark column. SQLite's integer affinity stores a
	 * numeric string such as "3" as the number 3.
	 */
	public boolean updateStationMark(int id, String markid, String markname,String image) {
		ContentValues updateValues = new ContentValues();
		updateValues.put(markColumn, markid);
		updateValues.put(markNameColumn, markname);
		updateValues.put(markImageColumn, image);
		return database.update(stationTable, updateValues, idColumn + "=" + id, null) > 0;
	}
	
	
	/**
	 * Returns whether a row with this id was removed.
	 */
	public boolean deleteStation(long id) {
		System.out.println("驿站删除数据成功");
		return database.delete(stationTable, idColumn + "=" + id, null) > 0;
	}
	
	/**
	 * Empties the current user's station table. Returns false when it was already empty.
	 */
	public boolean deleteAllStations() {
		System.out.println("驿站删除数据成功");
		return database.delete(stationTable, null, null) > 0;
	}
	
	/***************************
	 * 预录模块
	 ********************************/

	public boolean deletePreRecords(String stamp) {
		// The argument is treated as row ids, not as a stamp. With a comma it goes through
		// splitList, so "3, 5" deletes ids 3 and 5. Without a comma, the trimmed string is the
		// single id.
		int i;
		if (stamp.contains(",")) {
			String[] idArgs = splitList(stamp);
			i = database.delete(preListTable, idColumn+ " in (" + placeholders(idArgs.length) + ")", idArgs);
		} else {
			i = database.delete(preListTable, idColumn + " = ?", new String[] { stamp.trim() });
		}
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Removes a whole pre-entry group: every row that shares the stamp.
	 */
	public boolean deletePreByStamp(String stamp) {
		int i;
		i = database.delete(preListTable, stampColumn + " = ?", new String[] { stamp });
		if (i > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Applies the same field values to each listed pre-entry id and recomputes orderid10 from
	 * orderid. The ids string follows the comma rules of deletePreRecords. daofu is stored as
	 * given.
	 */
	public boolean updatePreRecord(String ids, String mobile, int orderid, String grid, String daofu, String adddate) {
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(mobileColumn, mobile);
		updateValues2.put(orderIdColumn, orderid);
		updateValues2.put(gridColumn, grid);
		updateValues2.put(addDateColumn, adddate);
		int orderid10 = (orderid - 1) / 10 + 1;
		updateValues2.put(orderId10Column, orderid10);
		updateValues2.put(daofuColumn, daofu);
		boolean ok1;
		if (ids.contains(",")) {
			String[] idArgs = splitList(ids);
			ok1 = database.update(preListTable, updateValues2, idColumn+ " in (" + placeholders(idArgs.length) + ")", idArgs) > 0;
		} else {
			ok1 = database.update(preListTable, updateValues2, idColumn + " = ?", new String[] { ids.trim() }) > 0;
		}
		if (ok1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Writes the group-level fields onto every row of one group. The stamp is rewritten with its
	 * own value. Returns false when no row carries the stamp.
	 */
	public boolean updatePreByStamp(String stamp, String preName, String mId, String mContent, int mTotal, String mKey) throws SQLException {
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(stampColumn, stamp);
		updateValues2.put(preNameColumn, preName);
		updateValues2.put(mIdColumn, mId);
		updateValues2.put(mContentColumn, mContent);
		updateValues2.put(mTotalColumn, mTotal);
		updateValues2.put(mKeyColumn, mKey);
		boolean ok1;
		ok1 = database.update(preListTable, updateValues2, stampColumn + " = ?", new String[] { stamp }) > 0;
		if (ok1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Rows of one group, highest id first, with the group fields repeated on each row.
	 */
	public Cursor queryPreByStamp(String stamp) {
		return database.query(preListTable,
				new String[] {idColumn, mobileColumn, orderIdColumn, issmsColumn, smsokColumn, addDateColumn, gridColumn, str1Column, str2Column, preNameColumn, mContentColumn, mTotalColumn, mIdColumn, mKeyColumn}, 
				stampColumn + "=?", new String[] { stamp }, null, null, idColumn + " desc");
	}
	
	/**
	 * One row per stamp, with count(stamp) giving the group size. pre_name, m_id and adddate are
	 * bare columns, so SQLite takes them from one row of each group.
	 */
	public Cursor queryPreGroups() throws SQLiteException {
		return database.rawQuery("select pre_name,stamp,m_id,adddate,count(stamp) from " + preListTable + " group by stamp", null);
	}
	
	/***************************
	 * 记录模块
	 ********************************/
	
	public boolean deleteListRecord(long id) {
		// Returns false when no row has this id.
		System.out.println("删除数据成功");
		return database.delete(listTable, idColumn + "=" + id, null) > 0;
	}
	
	/**
	 * Ids such as "7,9" or "'7','9'" become bound parameters of an IN list, following the
	 * splitList rules.
	 */
	public boolean deleteListRecords(String stamp) throws IllegalStateException {
		System.out.println("删除数据成功");
		String[] idArgs = splitList(stamp);
		return database.delete(listTable, idColumn + " in (" + placeholders(idArgs.length) + ")", idArgs) > 0;
	}
	
	public boolean deleteOldList() throws IllegalStateException {
		String timeStamp;
		// adddate is compared as text. The cut-off holds only while adddate and the DateUtils
		// strings share one fixed-width, most-significant-first format.
		timeStamp = DateUtils.dateDaysAgo(2);
		System.out.println("删除三天前数据" + addDateColumn + " < '" + timeStamp + "'");
		// Returns true when any row older than the cut-off was removed. The cut-off is written
		// into the SQL text, not bound.
		return database.delete(listTable, addDateColumn + " < '" + timeStamp
				+ "'", null) > 0;
	}

	/**
	 * Chooses a day filter by code. "1" means today, "2" one day ago and "3" two days ago. Each of
	 * these reformats adddate with strftime to year-month-day and tests equality, so the DateUtils
	 * string must use that same form. Any other code takes the branch below. Every branch returns
	 * the same fifteen columns, newest id first. A null stamp throws on equals.
	 */
	public Cursor queryListByDay(String stamp) throws IllegalStateException {
		if(stamp.equals("1")){
			String timeStamp = DateUtils.today();
			return database.query(listTable, new String[] { idColumn,
					mobileColumn, orderIdColumn, orderId10Column, issmsColumn, smsokColumn,
					addDateColumn, noteColumn, gridColumn, numColumn, daofuColumn, int2Column, markColumn, str1Column, str2Column}, 
			" strftime('%Y-%m-%d',"+ addDateColumn +")='" + timeStamp + "'", null,
			null, null, idColumn + " desc");
		} else if(stamp.equals("2")){
			String timeStamp = DateUtils.dateDaysAgo(1);
			return database.query(listTable, new String[] { idColumn,
					mobileColumn, orderIdColumn, orderId10Column, issmsColumn, smsokColumn,
					addDateColumn, noteColumn, gridColumn, numColumn, daofuColumn, int2Column, markColumn, str1Column, str2Column}, 
			" strftime('%Y-%m-%d',"+ addDateColumn +")='" + timeStamp + "'", null,
			null, null, idColumn + " desc");
		} else if(stamp.equals("3")){
			String timeStamp = DateUtils.dateDaysAgo(2);
			return database.query(listTable, new String[] { idColumn,
					mobileColumn, orderIdColumn, orderId10Column, issmsColumn, smsokColumn,
					addDateColumn, noteColumn, gridColumn, numColumn, daofuColumn, int2Column, markColumn, str1Column, str2Column}, 
			" strftime('%Y-%m-%d',"+ addDateColumn +")='" + timeStamp + "'", null,
			null, null, idColumn + " desc");
		} else {
			// Here the cut-off is bound and compared as text, so every row added after that moment
			// is returned, not a single day.
			String timeStamp = DateUtils.dateDaysAgo(3);
			return database.query(listTable, new String[] { idColumn,
					mobileColumn, orderIdColumn, orderId10Column, issmsColumn, smsokColumn,
					addDateColumn, noteColumn, gridColumn, numColumn, daofuColumn, int2Column, markColumn, str1Column, str2Column}, 
			addDateColumn+ ">?"  , new String[] { timeStamp }, null,
			null, idColumn + " desc");
		}
	}

	public Cursor queryListRecent() throws IllegalStateException {
		String timeStamp = DateUtils.dateDaysAgo(3);
		// AND binds tighter than OR, so the filter reads: int2 = 2 at any age, or int2 = 0 and
		// added after three days ago. Rows with int2 = 1, set by setInt2, are left out.
		return database.query(listTable, new String[] { idColumn,
				mobileColumn, orderIdColumn, orderId10Column, issmsColumn, smsokColumn,
				addDateColumn, noteColumn, gridColumn, numColumn, daofuColumn, markColumn, str1Column, str2Column}, 
			int2Column+ "=2"  + " or " + int2Column+ "=0 and "+addDateColumn + ">?", new String[] { timeStamp }, null,
			null, idColumn + " desc");
	}

	// Return a cursor to the customer records, at most 10000 rows
	public Cursor queryCusAll() throws IllegalStateException {
		// Lazily creates the plain table, its index and the full-text table, swallowing any
		// failure so the query still runs. Only the full-text table is read, capped at 10000 rows
		// in no stated order.
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		return database.query(cusVirtualTable, new String[] { idColumn,
				mobileColumn, letterColumn, stateColumn, manColumn, addDateColumn, addrColumn, noteColumn}, null,
				null, null, null, null, "10000");
	}
	
	/**
	 * 根据电话查询客户
	 */
	public Cursor queryCusByMobile(String mobile) throws IllegalStateException {
		// MATCH on the mobile column is a full-text term search, not an equality test.
		// String.valueOf turns a null mobile into the text "null".
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		return database.query(cusVirtualTable, new String[] {
				mobileColumn, manColumn, addrColumn, noteColumn },
				mobileColumn + " match ?", new String[] { String.valueOf(mobile) }, null, null, null);

	}
	
	/**
	 * Returns at most 200 change-log rows in no stated order, after lazily creating the per-user
	 * log table.
	 */
	public Cursor queryRecordTop200() throws IllegalStateException {
		try{
			database.execSQL(createCusUpdateDateSql);
		} catch (Exception e){}
		return database.query(cusUpdateDateTable, new String[] {
				idColumn, mobileColumn, stateColumn, manColumn, addDateColumn, addrColumn, noteColumn },
				null, null, null, null, null, "200");
	}
	
	/**
	 * Same as queryRecordTop200, with a cap of 2000 rows.
	 */
	public Cursor queryRecordTop2000() throws IllegalStateException {
		try{
			database.execSQL(createCusUpdateDateSql);
		} catch (Exception e){}
		return database.query(cusUpdateDateTable, new String[] {
				idColumn, mobileColumn, stateColumn, manColumn, addDateColumn, addrColumn, noteColumn },
				null, null, null, null, null, "2000");
	}

	/**
	 * Rewrites every full-text customer row whose man and mobile both equal the old pair. Returns
	 * true when at least one row changed. state and adddate are left untouched.
	 */
	public boolean updateCusFull(String oldman, String oldmobile, String mobile, String man, String letter, String addr, String note, String last4)
			throws IllegalStateException {
		ContentValues updateValues = new ContentValues();
		updateValues.put(mobileColumn, mobile);
		updateValues.put(manColumn, man);
		updateValues.put(letterColumn, letter);
		updateValues.put(addrColumn, addr);
		updateValues.put(noteColumn, note);
		updateValues.put(last4Column, last4);
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		return database.update(cusVirtualTable, updateValues, manColumn
				+ " = ? and " + mobileColumn + " = ?", new String[] { oldman, oldmobile }) > 0;
	}
	
	/**
	 * Matches on the old mobile alone, so every customer row with that number, under any name,
	 * receives the new values.
	 */
	public boolean updateCusByMobile(String oldmobile,String mobile, String man, String letter, String addr, String note, String last4)
			throws IllegalStateException {
		ContentValues updateValues = new ContentValues();
		updateValues.put(mobileColumn, mobile);
		updateValues.put(manColumn, man);
		updateValues.put(letterColumn, letter);
		updateValues.put(addrColumn, addr);
		updateValues.put(noteColumn, note);
		updateValues.put(last4Column, last4);
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		return database.update(cusVirtualTable, updateValues, mobileColumn
				+ " = ?", new String[] { oldmobile }) > 0;
	}
	
	// 手机号后4位
	public Cursor queryCusByLast4(String last4) throws SQLException {
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		// The ORDER BY sits inside the selection string, which SQLiteDatabase.query places after
		// WHERE. Because the orderBy argument is null, the SQL ends in "last4 match ? order by
		// man".
		Cursor mCursor = database.query(cusVirtualTable, new String[] { mobileColumn, manColumn, letterColumn, stateColumn },
				last4Column + " match ? order by " + manColumn, new String[] { String.valueOf(last4) }, null, null, null);
		// Moves the cursor to its first row before returning, so callers start on row 0. On an
		// empty result, moveToFirst just returns false.
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	// 手机号like查询
	public Cursor queryCusByMobileLike(String mobile) throws SQLException {
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		// The term is wrapped in asterisks and matched against mobile. In FTS3, a trailing
		// asterisk makes a prefix query.
		Cursor mCursor = database.query(cusVirtualTable, new String[] { mobileColumn, manColumn, letterColumn, stateColumn },
				mobileColumn + " match ? order by " + manColumn, new String[] { "*" + mobile + "*" }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	// 客户姓名like查询
	public Cursor queryCusByManLike(String man) throws SQLException {
		// Same shape as queryCusByMobileLike, but matched against the man column.
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		Cursor mCursor = database.query(cusVirtualTable, new String[] { mobileColumn, manColumn, letterColumn, stateColumn },
				manColumn + " match ? order by " + manColumn, new String[] { "*" + man + "*" }, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Deletes full-text customer rows whose name and mobile both match exactly.
	 */
	public boolean deleteCusByManMobile(String man, String mobile) {
		System.out.println("删除数据成功");
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		return database.delete(cusVirtualTable, manColumn + " = ? and " + mobileColumn + " = ?", new String[] { man, mobile }) > 0;
	}

	/**
	 * Deletes every full-text customer row with this mobile, whatever the name.
	 */
	public boolean deleteCusByMobile(String mobile) {
		Log.d("DatabaseUtil", "删除客户管理");
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		return database.delete(cusVirtualTable, mobileColumn + " = ?", new String[] { mobile }) > 0;
	}
	
	// 删除空户名
	public boolean deleteCusByBlankMan(String mobile) throws IllegalStateException {
		System.out.println("删除数据成功");
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		// Matches only a name that is exactly one space. An empty name or a name of two spaces is
		// not removed.
		return database.delete(cusVirtualTable, manColumn + " = ? and " + mobileColumn + " = ?", new String[] { " ", mobile }) > 0;
	}
	
	// 按姓名列表和手机号列表批量删除
	public boolean deleteCusMulti(String man, String mobile) {
		// Both strings go through splitList. For example, man "A,B" and mobile "1,2,3" give "man
		// in (?,?) and mobile in (?,?,?)" with the arguments A, B, 1, 2, 3. Any row named A or B
		// with mobile 1, 2 or 3 is removed, not only the pairs A with 1 and B with 2.
		System.out.println("删除数据成功");
		String[] men = splitList(man);
		String[] mobiles = splitList(mobile);
		// Argument order must follow placeholder order: all names first, then all mobiles.
		String[] args = new String[men.length + mobiles.length];
		System.arraycopy(men, 0, args, 0, men.length);
		System.arraycopy(mobiles, 0, args, men.length, mobiles.length);
		return database.delete(cusVirtualTable, manColumn + " in (" + placeholders(men.length) + ") and " + mobileColumn + " in (" + placeholders(mobiles.length) + ")", args) > 0;
	}

	// 解析逗号分隔的值列表，支持单引号括起的值
	private static String[] splitList(String list) {
		// Splits on commas that are outside quotes. Leading whitespace is skipped. A single-quoted
		// value keeps inner commas and spaces, and a doubled quote inside it becomes one quote. An
		// unquoted value is trimmed. Example: "'a''b', c ,d" gives a'b, c and d.
		List<String> values = new ArrayList<String>();
		int i = 0;
		int n = list.length();
		while (i < n) {
			while (i < n && Character.isWhitespace(list.charAt(i))) i++;
			StringBuilder sb = new StringBuilder();
			// Quoted form: reads until a lone closing quote, then drops any text up to the next
			// comma. So "'x'y,z" yields x and z.
			if (i < n && list.charAt(i) == '\'') {
				i++;
				while (i < n) {
					char c = list.charAt(i++);
					if (c == '\'') {
						// A quote followed by another quote is an escaped quote: one quote is
						// appended and both are consumed.
						if (i < n && list.charAt(i) == '\'') {
							sb.append('\'');
							i++;
						} else {
							break;
						}
					} else {
						sb.append(c);
					}
				}
				while (i < n && list.charAt(i) != ',') i++;
				values.add(sb.toString());
			} else {
				while (i < n && list.charAt(i) != ',') sb.append(list.charAt(i++));
				// Unquoted form: stops at the next comma and trims. " 12 " becomes "12", and an
				// empty field between two commas becomes "".
				values.add(sb.toString().trim());
			}
			// Steps past the comma that ended the value. A trailing comma adds no empty value
			// ("1,2," gives 1 and 2), but a leading one does (",1" gives "" and 1).
			i++;
		}
		// An empty input returns an empty array. Callers then build "id in ()" with no arguments.
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Builds one bound marker per value for an IN list: 3 gives "?,?,?" and 0 gives "".
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) sb.append(',');
			sb.append('?');
		}
		return sb.toString();
	}

	// 删除记录表中指定id的记录
	public boolean clearRecordTable(String ids) {
		// Deletes change-log rows by id after lazily creating the log table. The ids follow the
		// splitList rules.
		System.out.println("记录表清空成功");
		try{
			database.execSQL(createCusUpdateDateSql);
		} catch (Exception e){}
		String[] idArgs = splitList(ids);
		return database.delete(cusUpdateDateTable, idColumn + " in (" + placeholders(idArgs.length) + ")", idArgs) > 0;
	}

	// 在记录表插入记录
	public boolean insertRecord(String man, String mobile, String note, String addr, String state) throws SQLException {
		// Appends one change-log row stamped with the current time. The insert's result is not
		// read, so the method returns true whenever no exception escapes.
		ContentValues initialValues2 = new ContentValues();

		initialValues2.put(manColumn, man);
		initialValues2.put(mobileColumn, mobile);
		initialValues2.put(noteColumn, note);
		initialValues2.put(addrColumn, addr);
		initialValues2.put(stateColumn, state);
		initialValues2.put(addDateColumn, DateUtils.nowDateTime());
		try{
			database.execSQL(createCusUpdateDateSql);
		} catch (Exception e){}
		database.insert(cusUpdateDateTable, null, initialValues2);
		System.out.println("记录表插入--" + state);
		return true;
	}
	
	// 在记录表直接插入删除记录语句
	public boolean insertRecordListState0(List<ContactBean> phones)
			throws IllegalStateException {
		// Bulk change-log insert with state "0" for every contact. One compiled statement is
		// rebound for each contact inside a single transaction, so the rows are committed together
		// when the transaction ends successfully.
		try{
			database.execSQL(createCusUpdateDateSql);
		} catch (Exception e){}
		String sql = "insert into " + cusUpdateDateTable + " (mobile,man,state,adddate,addr,note) values(?,?,?,?,?,?)";
		Log.e("记录表插入删除--", sql);
		// bindString rejects null with IllegalArgumentException, so each contact needs a non-null
		// mobile, name, address and note.
		SQLiteStatement insert = database.compileStatement(sql);
		database.beginTransaction();
		for (int i = 0; i < phones.size(); i++) {
			// 绑定参数
			insert.bindString(1, phones.get(i).getMobile());
			insert.bindString(2, phones.get(i).getName());
			insert.bindString(3, "0");
			// The loop index is passed to DateUtils.dateTimeAfterSeconds, so each row's adddate is
			// derived from its position in the list.
			insert.bindString(4, DateUtils.dateTimeAfterSeconds(i));
			insert.bindString(5, phones.get(i).getAddr());
			insert.bindString(6, phones.get(i).getNote());
			// 执行插入语句
			insert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}
	/**
	 * Same bulk insert as insertRecordListState0, but writes state "1".
	 */
	public boolean insertRecordListState1(List<ContactBean> phones)
			throws IllegalStateException {
		try{
			database.execSQL(createCusUpdateDateSql);
		} catch (Exception e){}
		String sql = "insert into " + cusUpdateDateTable + " (mobile,man,state,adddate,addr,note) values(?,?,?,?,?,?)";
		Log.e("记录表插入语句--", sql);
		SQLiteStatement insert = database.compileStatement(sql);
		database.beginTransaction();
		for (int i = 0; i < phones.size(); i++) {
			// 绑定参数
			insert.bindString(1, phones.get(i).getMobile());
			insert.bindString(2, phones.get(i).getName());
			insert.bindString(3, "1");
			insert.bindString(4, DateUtils.dateTimeAfterSeconds(i));
			insert.bindString(5, phones.get(i).getAddr());
			insert.bindString(6, phones.get(i).getNote());
			// 执行插入语句
			insert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}
	
	/**
	 * 客户管理
	 */
	// Add a new set of values to the database.
	public boolean insertCusEntry(String man, String mobile, String note, String addr, String last4, String letter)
			throws SQLException {
		// Create the new row data.
		ContentValues initialValues = new ContentValues();

		// Adds one row to the full-text customer table. state is not put, so the row holds null
		// there.
		initialValues.put(manColumn, man);
		initialValues.put(mobileColumn, mobile);
		initialValues.put(noteColumn, note);
		initialValues.put(addrColumn, addr);
		initialValues.put(letterColumn, letter);
		initialValues.put(last4Column, last4);
		initialValues.put(addDateColumn, DateUtils.nowDateTime());

		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		// The row id, or -1, is not read; the method returns true whenever no exception escapes.
		database.insert(cusVirtualTable, null, initialValues);
		return true;
	}

	// Insert the customer Cus record into database.
	public boolean insertCusList(List<ContactBean> phones)
			throws IllegalStateException {
		// Bulk customer insert into the full-text table under one transaction. state comes from
		// getIschange, and adddate comes from the loop index. Every bound getter must return
		// non-null, because bindString rejects null.
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		String sql = "insert into " + cusVirtualTable + " (mobile,man,letter,state,last4,adddate,addr,note) values(?,?,?,?,?,?,?,?)";
		SQLiteStatement insert = database.compileStatement(sql);
		database.beginTransaction();
		for (int i = 0; i < phones.size(); i++) {
			// 绑定参数
			insert.bindString(1, phones.get(i).getMobile());
			insert.bindString(2, phones.get(i).getName());
			insert.bindString(3, phones.get(i).getSortLetters());
			insert.bindString(4, phones.get(i).getIschange());
			insert.bindString(5, phones.get(i).getLast4());
			insert.bindString(6, DateUtils.dateTimeAfterSeconds(i));
			insert.bindString(7, phones.get(i).getAddr());
			insert.bindString(8, phones.get(i).getNote());
			// 执行插入语句
			insert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}

	// Select Int1 = 1
	public Cursor queryListInt1Set() throws IllegalStateException {
		// Rows with int1 = 1, newest adddate first. The ORDER BY is carried in the selection
		// string.
		return database.query(listTable, new String[] { idColumn, mobileColumn, orderIdColumn, addDateColumn, gridColumn, numColumn, daofuColumn}, 
				int1Column + "=? order by "+ addDateColumn + " desc", new String[] { "1" }, null, null, null);
	}
	// query not receive
	public Cursor queryPendingByOrderRange(String fromOrder, String toOrder) throws SQLException {
		// Returns rows with isget and issms both 0, added after three days ago, and orderid within
		// the inclusive range. orderid is declared int, so SQLite applies numeric affinity to the
		// bound strings. With "9" and "11", orderid 10 falls inside the range, even though "10"
		// would sort outside it as text.
		String timeStamp = DateUtils.dateDaysAgo(3);
		Cursor mCursor = database.query(listTable, new String[] { mobileColumn, orderIdColumn, idColumn, gridColumn, markColumn, daofuColumn, issmsColumn, numColumn, addDateColumn, str1Column}, 
				isgetColumn + "=0 and " + issmsColumn + "=0 and " + addDateColumn + ">?" + " and " + orderIdColumn + " >= ? and " + orderIdColumn + " <= ?" , new String[] {timeStamp, fromOrder, toOrder}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * All pre-entry rows of one group, with the same ten columns in the same order as
	 * queryPendingByOrderRange.
	 */
	public Cursor queryPreByStampGrid(String stamp) throws SQLException {
		Cursor mCursor = database.query(preListTable, new String[] { mobileColumn, orderIdColumn, idColumn, gridColumn, markColumn, daofuColumn, issmsColumn, numColumn, addDateColumn, str1Column}, 
				stampColumn + " = ?" , new String[] {stamp}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	// query not receive
	public Cursor queryPendingByDate(String fromOrder, String toOrder, String d) throws SQLException {
		// Same filters as queryPendingByOrderRange, limited to one day. DateUtils.fmtDate(d) plus
		// "%" forms a LIKE prefix, so any adddate that begins with that string matches.
		String timeStamp = DateUtils.fmtDate(d);
		Cursor mCursor = database.query(listTable, new String[] { mobileColumn, orderIdColumn, idColumn, gridColumn, markColumn, daofuColumn, issmsColumn, numColumn, addDateColumn}, 
				isgetColumn + "=0 and " + issmsColumn + "=0 and " + addDateColumn + " like ?" + " and " + orderIdColumn + " >= ? and " + orderIdColumn + " <= ?" , new String[] {timeStamp +  "%", fromOrder, toOrder}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	// int2 = 2，或 int2 = 0 且添加日期为今天，最多100条
	public Cursor queryListRecentInt2() {
		// adddate is tested for equality with today's string, so the int2 = 0 half only finds rows
		// whose stored adddate is exactly that string. Rows with int2 = 2 are returned at any age.
		// A SQLException is logged and null is returned.
		String timeStamp = DateUtils.today();
		Cursor mCursor = null;
		try{
			mCursor = database
					.query(listTable,
							new String[] { mobileColumn, orderIdColumn, idColumn, gridColumn, markColumn, daofuColumn, issmsColumn, numColumn, int2Column, addDateColumn},
							int2Column+ "=2" + " or " + int2Column+ "=0"  + " and "+addDateColumn + "= ?",
							new String[] { timeStamp }, null, null, null, "100");
		}catch(SQLException e){
			Log.e("SQLException", e.toString());
		}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	// for int1 == 1
	public Cursor queryInt1ByOrderRange(String fromOrder, String toOrder) throws SQLException {
		// Returns int1 = 1 rows inside the inclusive orderid range, at any age. Numeric affinity
		// applies to the bounds as in queryPendingByOrderRange.
		Cursor mCursor = database.query(listTable, new String[] { mobileColumn, orderIdColumn, idColumn, gridColumn, markColumn, daofuColumn, issmsColumn, numColumn, addDateColumn}, 
				int1Column + "=1 " + " and " + orderIdColumn + " >= ? and " + orderIdColumn + " <= ?" , new String[] {fromOrder, toOrder}, null, null, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	// 按日期、单号范围和grid查询
	public Cursor queryGridByDate(String g, String fromOrder, String toOrder, String d) throws SQLException {
		// A null or empty grid leaves grid out of the filter; otherwise only that grid matches.
		// Both paths use the same LIKE day prefix and inclusive orderid range, newest first.
		String timeStamp = DateUtils.fmtDate(d);
		Cursor mCursor;
		if (TextUtils.isEmpty(g)) {
			mCursor = database.rawQuery("select id,mobile,grid,orderid,adddate from "+ listTable +
					" where adddate like ? and orderid >= ? and orderid <= ? order by adddate desc", new String[] {timeStamp +  "%", fromOrder, toOrder});
		} else {
			mCursor = database.rawQuery("select id,mobile,grid,orderid,adddate from "+ listTable +
					" where adddate like ? and orderid >= ? and orderid <= ? and grid =? order by adddate desc", new String[] {timeStamp +  "%", fromOrder, toOrder, g});
		}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// for sms send
	public Cursor queryDistinctMobiles(String fromOrder, String toOrder) throws SQLException {
		String timeStamp = DateUtils.today();
		// Filters on isget and issms both 0, adddate sorting after DateUtils.today() as text, and
		// orderid within the inclusive range.
		Cursor mCursor = database.rawQuery("select distinct mobile,id from "+ listTable + " where isget=0 and issms=0 and adddate>? and orderid >= ? and orderid <= ?" , new String[] {timeStamp, fromOrder, toOrder});
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Same as queryDistinctMobiles, but limited to one day by the LIKE prefix from fmtDate(d),
	 * with no after-today test.
	 */
	public Cursor queryDistinctMobilesByDate(String fromOrder, String toOrder, String d) throws SQLException {
		String timeStamp = DateUtils.fmtDate(d);
		System.out.println("select distinct mobile from "+ listTable + " where isget=0 and issms=0 and adddate>" + timeStamp +" and adddate like ? and orderid >= ? and orderid <= ?");
		Cursor mCursor = database.rawQuery("select distinct mobile,id from "+ listTable + " where isget=0 and issms=0 and " +
				" adddate like ? and orderid >= ? and orderid <= ?" , new String[] {timeStamp +  "%", fromOrder, toOrder});
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// 查询某手机号今天之后添加的单号和grid
	public Cursor queryOrderGridByMobile(String mobile) throws SQLException {
		// Returns orderid and grid for every list row with exactly this mobile whose adddate sorts
		// after today's string.
		String timeStamp = DateUtils.today();
		Cursor mCursor = database.rawQuery("select orderid,grid from "+ listTable + " where adddate>? and mobile=?" , new String[] {timeStamp, mobile});
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	// 标记短信状态：issms=1，smsok=2
	public boolean markListSms(String ids) throws SQLException {
		// Sets issms to 1 and smsok to 2 on the given ids, but only where isget = 0 and the row
		// was added after three days ago. Any other row is left as it is. Returns true when any
		// row changed.
		ContentValues updateValues2 = new ContentValues();
		String timeStamp = DateUtils.dateDaysAgo(3);
		updateValues2.put(issmsColumn, 1);
		updateValues2.put(smsokColumn, 2);
		boolean ok1;
		// With a comma, the ids go through splitList and the cut-off is appended as the last
		// argument, matching the final "?". Without a comma, the trimmed string is a single id.
		if (ids.contains(",")) {
			String[] idArgs = splitList(ids);
			String[] args = new String[idArgs.length + 1];
			System.arraycopy(idArgs, 0, args, 0, idArgs.length);
			args[idArgs.length] = timeStamp;
			ok1 = database.update(listTable, updateValues2, idColumn
					+ " in (" + placeholders(idArgs.length) + ")" + " and isget=0" + " and adddate>? ",
					args) > 0;
		} else {
			ok1 = database.update(listTable, updateValues2, idColumn + " = ?"
					+ " and isget=0" + " and adddate>? ",
					new String[] { ids.trim(), timeStamp }) > 0;
		}
		if (ok1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets int1 to 0 for the listed ids. It always goes through splitList, which also handles a
	 * single id with no comma.
	 */
	public boolean clearInt1(String ids) throws SQLException {
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(int1Column, 0);
		boolean ok1;
		String[] idArgs = splitList(ids);
		ok1 = database.update(listTable, updateValues2, idColumn
				+ " in (" + placeholders(idArgs.length) + ")", idArgs) > 0;
		if (ok1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Sets int1 to 1 for the listed ids, parsed by splitList.
	 */
	public boolean setInt1(String ids) throws SQLException {
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(int1Column, 1);
		boolean ok1;
		String[] idArgs = splitList(ids);
		ok1 = database.update(listTable, updateValues2, idColumn
				+ " in (" + placeholders(idArgs.length) + ")", idArgs) > 0;
		if (ok1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Clears int1 on rows whose orderid lies within lf to rt inclusive. Rows outside the range
	 * keep int1 = 1.
	 */
	public boolean clearInt1ByRange(String lf, String rt) throws SQLException {
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(int1Column, 0);
		return database.update(listTable, updateValues2, int1Column + "=1 and "
				+ orderIdColumn + " >= ? and " + orderIdColumn + " <= ?",
				new String[] { lf, rt }) > 0;
	}
	
	/**
	 * Sets int2 to 1, which takes the rows out of both queryListRecent and queryListRecentInt2.
	 */
	public boolean setInt2(String ids) throws SQLException {
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(int2Column, 1);
		boolean ok1;
		if (ids.contains(",")) {
			String[] idArgs = splitList(ids);
			ok1 = database.update(listTable, updateValues2, idColumn
					+ " in (" + placeholders(idArgs.length) + ")", idArgs) > 0;
		} else {
			ok1 = database.update(listTable, updateValues2, idColumn + "=?", new String[] { ids.trim() }) > 0;
		}
		if (ok1) {
			return true;
		} else {
			return false;
		}
	}

	public Cursor queryListByMobile(String input) throws SQLException {
		Cursor mCursor;
		String timeStamp = DateUtils.dateDaysAgo(5);
		// The pattern is "%" plus the input, a suffix match: "1234" finds every mobile ending in
		// 1234. The five-day cut-off is written into the SQL text, while the pattern is bound.
		mCursor = database.rawQuery(
						"select id,mobile,orderid,orderid10,issms,smsok,adddate,note,grid,num,daofu from "
								+ listTable
								+ " where isget=0"
								+ " and mobile like ? "
								+" and adddate>'"+ timeStamp + "'"
								+ " order by adddate desc",
						new String[] { "%" + input });

		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}

	/**
	 * Chooses the query by which inputs are non-empty. Both gives a mobile-contains test plus an
	 * exact orderid; mobile alone or orderid alone uses one test. All three add isget = 0 and a
	 * five-day cut-off, newest id first. When both are empty no query runs and null is returned. A
	 * null m or o throws on length().
	 */
	public Cursor queryListByMobileOrder(String m, String o) throws SQLException {
		Cursor mCursor = null;
		String timeStamp = DateUtils.dateDaysAgo(5);
		if (m.length() > 0 && o.length() > 0) {
			mCursor = database.rawQuery(
							"select id,mobile,orderid,orderid10,issms,smsok,adddate,note,grid,num,daofu from "
									+ listTable + " where isget=0"
									+ " and mobile like ? and orderid =? "
									+ " and adddate>?"
									+ " order by id desc",
							new String[] { "%" + m + "%", o, timeStamp });
		} else if (m.length() > 0) {
			mCursor = database.rawQuery(
							"select id,mobile,orderid,orderid10,issms,smsok,adddate,note,grid,num,daofu from "
									+ listTable + " where isget=0"
									+ " and mobile like ? "
									+ " and adddate>?"
									+ " order by id desc",
							new String[] { "%" + m + "%", timeStamp });
		} else if (o.length() > 0) {
			mCursor = database.rawQuery(
							"select id,mobile,orderid,orderid10,issms,smsok,adddate,note,grid,num,daofu from "
									+ listTable + " where isget=0"
									+ " and orderid = ? "
									+ " and adddate>?" + " order by id desc",
							new String[] { o, timeStamp });
		}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * Same rules as updateStationRecord, applied to the list table; only an empty daofu becomes
	 * "0".
	 */
	public boolean updateListRecord(int id, String mobile, int orderid, String grid, String num, String daofu, String adddate) {

		ContentValues updateValues = new ContentValues();
		String _daofu = daofu;
		if ("".equals(daofu))
			_daofu = "0";
		updateValues.put(mobileColumn, mobile);
		updateValues.put(orderIdColumn, orderid);
		updateValues.put(gridColumn, grid);
		updateValues.put(numColumn, num);
		updateValues.put(daofuColumn, _daofu);
		updateValues.put(addDateColumn, adddate);
		int orderid10 = (orderid - 1) / 10 + 1;
		updateValues.put(orderId10Column, orderid10);
		return database.update(listTable, updateValues, idColumn + "=" + id, null) > 0;
	}

	// 添加批量数据
	public boolean insertBatchList(String z, int t, int o, String g, int mark, String markname) {
		// z is split on plain commas with no quoting or trimming, unlike splitList, so " 138"
		// keeps its space.
		String[] mobiles = z.split(",");
		String sql = "insert into " + listTable + " (mobile,issms,orderid,orderid10,smsok,isget,mark,int1,int2,int3,grid,num,markname,daofu,adddate) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		SQLiteStatement insert = database.compileStatement(sql);
		database.beginTransaction();
		for (int i = 0; i < mobiles.length; i++) {
			// 绑定参数
			insert.bindString(1, mobiles[i]);
			insert.bindLong(2, 0);
			// When t == 1, every row gets orderid o; otherwise numbers run on from o. Example: o =
			// 9 with three mobiles gives orderid 9, 10, 11 and orderid10 1, 1, 2.
			if (t == 1) {
				insert.bindLong(3, o);
				insert.bindLong(4, (o-1) / 10 + 1);
			} else {
				insert.bindLong(3, (o + i));
				insert.bindLong(4, (o + i - 1) / 10 + 1);
			}
			insert.bindLong(5, 0);
			insert.bindLong(6, 0);
			insert.bindLong(7, mark);
			insert.bindLong(8, 0);
			// Batch rows get int2 = 2, which queryListRecent and queryListRecentInt2 return
			// regardless of age.
			insert.bindLong(9, 2);
			insert.bindLong(10, 0);

			insert.bindString(11, g);
			insert.bindString(12, "");
			insert.bindString(13, markname);
			insert.bindLong(14, 0);
			insert.bindString(15, DateUtils.dateTimeAfterSeconds(i));
			
			// 执行插入语句
			insert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}

	/**
	 * Creates the full schema for a new file and brings older files forward to the current
	 * version. open() hands it to DatabaseManager.
	 */
	private class DatabaseOpenHelper extends SQLiteOpenHelper {

		/**
		 * The file name and version come from the outer constants. The cursor factory is null, so
		 * the default cursor is used.
		 */
		DatabaseOpenHelper(Context context) {
			super(context, databaseBaseName + ".db", null, databaseVersion);
		}

		// 创建数据库
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Describe the SQL statements for creating each of the database
			// tables.
			Log.i(logTag, "Creating DataBase: " + createListTableSql);
			// 记录表
			db.execSQL(createListTableSql);
			// 失败表 错误重发
			db.execSQL("create table " + errorTable+ " (id integer primary key autoincrement, mobile text not null, listid int not null, types int not null, record text null, sms text null, note text null, adddate DATETIME not null);");
			// 按时间任务管理
			db.execSQL("create table " + taskTable + " (id integer primary key autoincrement, taskid int not null default(0), last1 int not null default(0), lastid int not null default(0), lastdate DATETIME not null, adminname text null, direc int not null default(0));");
			// 黑名单数据库表
			db.execSQL("create table " + blackTable+ " (id integer primary key autoincrement, mobile text null, note text null);");
			// 消息数据库表
			db.execSQL("create table " + msgTable+ " (id integer primary key autoincrement, listid int not null, types int not null default(0), title text null, content text null, adddate DATETIME not null);");
			// 客户管理数据库表
			db.execSQL(createCusTableSql);
			db.execSQL(createCusIndexSql);
			db.execSQL(createCusVirtualSql);
			// Only a freshly created file gets this trigger; no upgrade branch creates it.
			db.execSQL(createCusTriggerSql);
			// 客户管理数据库记录表
			db.execSQL(createCusUpdateDateSql);
			// 打印数据库
			db.execSQL(createPrintSql);
			// Same statement as createReplyListTableSql, written out in full here.
			db.execSQL("create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);");
			db.execSQL(createPreListTableSql);
			// Creates the station table for the user whose name was read when this object was
			// built. Other users' tables appear later through the lazy DDL.
			db.execSQL(createStationSql);
			System.out.println("创建数据库成功！");
		}

		/**
		 * SQLiteOpenHelper calls this when the stored version is below databaseVersion. Every
		 * branch tests the same oldVersion, so at most one branch runs. Each branch for an older
		 * version runs all the DDL of the next newer branch, plus its own.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(logTag, "Upgrading database from version " + oldVersion
					+ " to " + newVersion);
			if (oldVersion != newVersion) {
				if (1 == oldVersion) {
					String columns = mobileColumn + "," + issmsColumn + ","
							+ idColumn + "," + smsokColumn + "," + isgetColumn
							+ "," + manColumn + "," + getDateColumn + ","
							+ orderIdColumn + "," + orderId10Column+","+addDateColumn;
					// Rebuilds the version-1 list table with the current schema and copies the ten
					// listed columns. The columns added since take their defaults or null.
					// migrateTable's setVersion(2) does not trigger the version-2 branch, because
					// that branch tests the oldVersion parameter.
					migrateTable(db, listTable, columns, 2);
					// 失败表 错误重发
					db.execSQL("create table " + errorTable+ " (id integer primary key autoincrement, mobile text not null, listid int not null, types int not null, record text null, sms text null, note text null, adddate DATETIME not null);");
					// 按时间任务管理
					db.execSQL("create table " + taskTable + " (id integer primary key autoincrement, taskid int not null default(0), last1 int not null default(0), lastid int not null default(0), lastdate DATETIME not null, adminname text null, direc int not null default(0));");
					// 黑名单数据库表
					db.execSQL("create table " + blackTable+ " (id integer primary key autoincrement, mobile text null, note text null);");
					// 消息数据库表
					db.execSQL("create table " + msgTable+ " (id integer primary key autoincrement, listid int not null, types int not null default(0), title text null, content text null, adddate DATETIME not null);");
					// 客户管理数据库表
					db.execSQL(createCusTableSql);
					db.execSQL(createCusIndexSql);
					db.execSQL(createCusVirtualSql);
					// 客户管理数据库记录表
					db.execSQL(createCusUpdateDateSql);
					// 打印数据库
					db.execSQL(createPrintSql);
					// 回复表
					db.execSQL("create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);");
					db.execSQL(createPreListTableSql);
					db.execSQL(createStationSql);
				}
				// Same rebuild as the version-1 branch, but without creating the error table.
				if (2 == oldVersion) {
					String columns = mobileColumn + "," + issmsColumn + ","
							+ idColumn + "," + smsokColumn + "," + isgetColumn
							+ "," + manColumn + "," + getDateColumn + ","
							+ orderIdColumn + "," + orderId10Column+","+addDateColumn;
					migrateTable(db, listTable, columns, 3);
					// 按时间任务管理
					db.execSQL("create table " + taskTable+ " (id integer primary key autoincrement, taskid int not null default(0), last1 int not null default(0), lastid int not null default(0), lastdate DATETIME not null, adminname text null, direc int not null default(0));");
					// 黑名单数据库表
					db.execSQL("create table " + blackTable+ " (id integer primary key autoincrement, mobile text null, note text null);");
					// 消息数据库表
					db.execSQL("create table " + msgTable+ " (id integer primary key autoincrement, listid int not null, types int not null default(0), title text null, content text null, adddate DATETIME not null);");
					// 客户管理数据库表
					db.execSQL(createCusTableSql);
					db.execSQL(createCusIndexSql);
					db.execSQL(createCusVirtualSql);
					// 客户管理数据库记录表
					db.execSQL(createCusUpdateDateSql);
					// 打印数据库
					db.execSQL(createPrintSql);
					// 回复表
					db.execSQL("create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);");
					db.execSQL(createPreListTableSql);
					db.execSQL(createStationSql);
				}
				if (3 == oldVersion) {
					// 按时间任务管理
					db.execSQL("create table " + taskTable+ " (id integer primary key autoincrement, taskid int not null default(0), last1 int not null default(0), lastid int not null default(0), lastdate DATETIME not null, adminname text null, direc int not null default(0));");
					// 黑名单数据库表
					db.execSQL("create table " + blackTable+ " (id integer primary key autoincrement, mobile text null, note text null);");
					// 消息数据库表
					db.execSQL("create table " + msgTable+ " (id integer primary key autoincrement, listid int not null, types int not null default(0), title text null, content text null, adddate DATETIME not null);");
					// 客户管理数据库表
					db.execSQL(createCusTableSql);
					db.execSQL(createCusIndexSql);
					db.execSQL(createCusVirtualSql);
					// 客户管理数据库记录表
					db.execSQL(createCusUpdateDateSql);
					// 打印数据库
					db.execSQL(createPrintSql);
					// 回复表
					db.execSQL("create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);");
					db.execSQL(createPreListTableSql);
					db.execSQL(createStationSql);
				}
				if (4 == oldVersion) {
					// 客户管理数据库表
					db.execSQL(createCusTableSql);
					db.execSQL(createCusIndexSql);
					db.execSQL(createCusVirtualSql);
					// 客户管理数据库记录表
					db.execSQL(createCusUpdateDateSql);
					// 打印数据库
					db.execSQL(createPrintSql);
					// 回复表
					db.execSQL("create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);");
					db.execSQL(createPreListTableSql);
					db.execSQL(createStationSql);
				}
				if (5 == oldVersion) {
					// 打印数据库
					db.execSQL(createPrintSql);
					// 回复表
					db.execSQL("create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);");
					db.execSQL(createPreListTableSql);
					db.execSQL(createStationSql);
				}
				if (6 == oldVersion) {
					// 回复表
					db.execSQL("create table " + replyListTable + " (id integer primary key autoincrement, username text not null, mobile text not null, orderid text null, replytime text null, content text null, replyread int not null default(1), replysender int not null default(0), replyid text null, source_con text null, send_time text null, comid_id text null, type text null, str1 text null, str2 text null, str3 text null, adddate DATETIME not null);");
					db.execSQL(createPreListTableSql);
					db.execSQL(createStationSql);
				}
				if (7 == oldVersion) {
					db.execSQL(createPreListTableSql);
					db.execSQL(createStationSql);
				}
				// For version-8 files, only the station table is created.
				if (8 == oldVersion) {
					db.execSQL(createStationSql);
				}
			}
			System.out.println("更新数据库成功！");
		}

	}
	
	// 打印表相关操作
	// 插入打印数据，同一printid尚未打印时忽略（已打印的可重新打印）
	public void insertPrint(String printid, String json, int status) throws SQLException {
		// Skips the insert while a row with this printid is still at status 0. A printed row with
		// the same printid does not block a new one. A null printid skips the check.
		if (printid != null && DatabaseUtils.queryNumEntries(database, printTable, printIdColumn + " = ? and " + printStatusColumn + " = 0", new String[] { printid }) > 0) {
			return;
		}
		ContentValues initialValues2 = new ContentValues();
		initialValues2.put(printIdColumn, printid);
		initialValues2.put(printJsonColumn, json);
		initialValues2.put(printStatusColumn, status);
		initialValues2.put(addDateColumn, DateUtils.nowDateTime());
		// CONFLICT_IGNORE turns a constraint failure into a skipped row instead of an exception.
		// The returned id, or -1, is not read.
		database.insertWithOnConflict(printTable, null, initialValues2, SQLiteDatabase.CONFLICT_IGNORE);
	}

	// 获取所有打印信息
	public Cursor queryPrintAll() {
		// Every print task, whatever its status, in table order.
		return database.query(printTable, new String[] { idColumn, printIdColumn, printJsonColumn, printStatusColumn, addDateColumn }, null, null, null, null, null);
	}
	
	// 查未打印的记录
	public Cursor queryPrintPending() {
		// Only rows whose status is still 0.
		return database.query(printTable, new String[] { idColumn, printIdColumn, printJsonColumn, printStatusColumn, addDateColumn }, printStatusColumn + "= 0", null, null, null, null);
	}
	
	// 更新打印状态为已打印
	public boolean markPrintDone(String pid) throws SQLException {
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(printStatusColumn, 1);
		// Sets status 1 on every row with this printid, so a later insertPrint with the same id is
		// accepted again.
		return database.update(printTable, updateValues2, printIdColumn + " = ?", new String[] { String.valueOf(pid) }) > 0;
	}
	
	// 删除已打印的订单
	public boolean deletePrint(String printid) {
		// Deletes every row with this printid, printed or not.
		System.out.println("删除数据成功");
		return database.delete(printTable, printIdColumn + " = ?", new String[] { String.valueOf(printid) }) > 0;
	}
	
	// 批量插入回复
	public boolean insertReplies(List<ReplyBean> replies) {
		// On an existing table this DDL throws, and the empty catch lets the insert continue.
		try{
			database.execSQL(createReplyListTableSql);
		} catch (Exception e){}
		String sql = "insert into " + replyListTable + " (username,mobile,orderid,replytime,content,replyread,replysender,replyid,source_con,send_time,comid_id,type,adddate) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Log.e("回复消息插入语句--", sql);
		SQLiteStatement insert = database.compileStatement(sql);
		database.beginTransaction();
		for (int i = 0; i < replies.size(); i++) {
			// Each bindString needs a non-null value, so every string getter on each ReplyBean
			// must return one. replyread and replysender are bound as longs.
			insert.bindString(1, replies.get(i).getUsernme());
			insert.bindString(2, replies.get(i).getMobile());
			insert.bindString(3, replies.get(i).getSms_code());
			insert.bindString(4, replies.get(i).getAdd_time());
			insert.bindString(5, replies.get(i).getContents());
			insert.bindLong(6, replies.get(i).getReplyread());
			insert.bindLong(7, replies.get(i).getReplysender());
			insert.bindString(8, replies.get(i).getId());
			insert.bindString(9, replies.get(i).getSource_con());
			insert.bindString(10, replies.get(i).getSend_time());
			insert.bindString(11, replies.get(i).getComid_id());
			insert.bindString(12, replies.get(i).getType());
			insert.bindString(13, DateUtils.dateTimeAfterSeconds(i));
			// 执行插入语句
			insert.executeInsert();
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}
	
	// 查询回复用户的列表
	public Cursor queryReplyByUser(String username) throws SQLException {
		Cursor mCursor = null;
		try{
			// Returns one row per mobile for this user. sum(replyread) adds up that mobile's
			// replyread values, and it drops to 0 once markReplyRead has run for that mobile. The
			// other columns are bare, so they come from one row of each group. Errors are logged
			// and null is returned.
			mCursor = database.rawQuery("select username,mobile,orderid,replytime,source_con,content,type,sum(replyread) from "+ replyListTable + " where username == ?" + " group by mobile" +
					" order by adddate desc", new String[] { String.valueOf(username) });
		} catch (SQLException e){
			Log.e("回复消息查询失败：", e.toString());
		}
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	/**
	 * All replies with this comid_id, newest adddate first.
	 */
	public Cursor queryReplyByComid(String comid) throws SQLException {
		Cursor mCursor = database.rawQuery("select * from "+ replyListTable + " where comid_id == ?" +
				" order by adddate desc", new String[] { String.valueOf(comid) });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public Cursor queryReplyByMobile(String mobile) throws SQLException {
		// One row per comid_id for this mobile. Bare columns come from one row of each group.
		Cursor mCursor = database.rawQuery("select * from "+ replyListTable + " where mobile == ?" + " group by comid_id" +
				" order by adddate desc", new String[] { String.valueOf(mobile) });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	// 更新为已读
	public boolean markReplyRead(String mobile) throws SQLException {
		// Sets replyread to 0 on every reply from this mobile, across all usernames.
		ContentValues initialValues2 = new ContentValues();
		initialValues2.put(replyreadColumn, 0);
		return database.update(replyListTable,
				initialValues2, "mobile == ?", new String[] { String.valueOf(mobile) }) > 0;
	}
	// 删除所有该客户的回复内容
	public boolean deleteReplyByMobile(String mobile) throws SQLException {
		// Deletes every reply row with this mobile, across all usernames.
		return database.delete(replyListTable, "mobile == ?", new String[] { String.valueOf(mobile) }) > 0;
	}
	// 删除所有该用户的回复内容
	public boolean deleteReplyByUser(String username) throws SQLException {
		// Deletes every reply row stored under this username.
		return database.delete(replyListTable, "username == ?", new String[] { String.valueOf(username) }) > 0;
	}

	/*************** 各界面调用的方法名 ***************/

	// 分表后缀：按用户分的表以当前用户名结尾
	public String getTableSuffix() {
		// Returns the name that was passed to the constructor.
		return currentUser;
	}

	// 取消全部选中（int1 = 1）的记录
	public boolean clear() {
		// Sets int1 back to 0 on every list row that has it at 1. Returns false when no row had it
		// set.
		ContentValues updateValues2 = new ContentValues();
		updateValues2.put(int1Column, 0);
		return database.update(listTable, updateValues2, int1Column + " = ?", new String[] { "1" }) > 0;
	}

	// 按手机号删除列表中的客户，之后重新插入
	public boolean removeContacts(List<ContactBean> phones) {
		// Deletes each listed mobile from the full-text customer table inside one transaction.
		// Nothing is inserted here.
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		database.beginTransaction();
		for (int i = 0; i < phones.size(); i++) {
			database.delete(cusVirtualTable, mobileColumn + " = ?", new String[] { phones.get(i).getMobile() });
		}
		database.setTransactionSuccessful();
		database.endTransaction();
		return true;
	}

	// 删除全部客户
	public boolean deleteAll() {
		// Empties the current user's full-text customer table.
		try{
			database.execSQL(createCusTableSql);
			database.execSQL(createCusIndexSql);
			database.execSQL(createCusVirtualSql);
		} catch (Exception e){}
		return database.delete(cusVirtualTable, null, null) > 0;
	}

	// 删除三天前的驿站入库记录
	public boolean deleteShipperRecords() {
		// Removes station rows whose adddate sorts before DateUtils.dateDaysAgo(2) as text, with
		// the cut-off bound as a parameter.
		try{
			database.execSQL(createStationSql);
		} catch (Exception e){}
		return database.delete(stationTable, addDateColumn + " < ?", new String[] { DateUtils.dateDaysAgo(2) }) > 0;
	}

	// 记录表（tb_list）
	public boolean addMobiles(String z, int t, int o, String g, int mark, String markname) { return insertBatchList(z, t, o, g, mark, markname); }
	/**
	 * insertMobile and insertOrder are two names for insertListRecord, with identical parameters.
	 */
	public long insertMobile(String mobile, int orderid, int from, String grid, String num, int mark, String markname, String daofu, String str2, String str1) { return insertListRecord(mobile, orderid, from, grid, num, mark, markname, daofu, str2, str1); }
	public long insertOrder(String mobile, int orderid, int from, String grid, String num, int mark, String markname, String daofu, String str2, String str1) { return insertListRecord(mobile, orderid, from, grid, num, mark, markname, daofu, str2, str1); }
	public boolean updateMobile(int id, String mobile, int orderid, String grid, String num, String daofu, String adddate) { return updateListRecord(id, mobile, orderid, grid, num, daofu, adddate); }
	public boolean updateRecord(int id, String mobile, int orderid, String grid, String num, String daofu, String adddate) { return updateListRecord(id, mobile, orderid, grid, num, daofu, adddate); }
	public boolean deleteMobile(long id) { return deleteListRecord(id); }
	public boolean deleteMobileItem(long id) { return deleteListRecord(id); }
	public boolean deleteRecord(long id) { return deleteListRecord(id); }
	public boolean deleteMobiles(String ids) { return deleteListRecords(ids); }
	public boolean deleteByIds(String ids) { return deleteListRecords(ids); }
	/**
	 * Both of these names run deleteOldList; neither takes a date.
	 */
	public boolean deleteRecords() { return deleteOldList(); }
	public boolean clearSentMobiles() { return deleteOldList(); }
	/**
	 * This one-argument queryMobiles takes a day code for queryListByDay. The two-argument
	 * overload below instead returns int1 rows within an order range.
	 */
	public Cursor queryMobiles(String stamp) { return queryListByDay(stamp); }
	public Cursor queryRecordsByDays(String stamp) { return queryListByDay(stamp); }
	public Cursor queryLocalSyncs() { return queryListRecent(); }
	/**
	 * Returns queryListRecentInt2's cursor, which is null after a SQLException.
	 */
	public Cursor querySyncMobiles() { return queryListRecentInt2(); }
	public Cursor queryOutlineList() { return queryListInt1Set(); }
	public Cursor queryMobiles(String fromOrder, String toOrder) { return queryInt1ByOrderRange(fromOrder, toOrder); }
	/**
	 * Three names for the same pending-range query. query(String, String) reads the list table,
	 * while the no-argument query() further down reads the station table.
	 */
	public Cursor query(String fromOrder, String toOrder) { return queryPendingByOrderRange(fromOrder, toOrder); }
	public Cursor queryUnsentMobiles(String fromOrder, String toOrder) { return queryPendingByOrderRange(fromOrder, toOrder); }
	public Cursor queryNoOrderRange(String fromOrder, String toOrder) { return queryPendingByOrderRange(fromOrder, toOrder); }
	/**
	 * Delegates to queryDistinctMobiles, so the range is also limited to rows added after today.
	 */
	public Cursor queryOrderRange(String fromOrder, String toOrder) { return queryDistinctMobiles(fromOrder, toOrder); }
	public Cursor queryResends(String g, String fromOrder, String toOrder, String d) { return queryGridByDate(g, fromOrder, toOrder, d); }
	public Cursor queryByPhone(String mobile) { return queryOrderGridByMobile(mobile); }
	public Cursor queryByMobileAndOrder(String m, String o) { return queryListByMobileOrder(m, o); }
	public boolean markSent(String ids) { return markListSms(ids); }
	public boolean saveSelection(String ids) { return setInt1(ids); }
	/**
	 * Clears int1 within the order range; it takes no status value.
	 */
	public boolean updateStatus(String lf, String rt) { return clearInt1ByRange(lf, rt); }
	/**
	 * Sets int2 to 1 through setInt2.
	 */
	public boolean markSynced(String ids) { return setInt2(ids); }

	// 预录表（tb_pre_list）
	public long insertRemind(String mobile, int orderid, int from, String grid, String str2, String str1, String stamp, String preName) { return insertPreRecord(mobile, orderid, from, grid, str2, str1, stamp, preName); }
	/**
	 * insertRemind and insertOrderGroup each add one pre-entry row.
	 */
	public long insertOrderGroup(String mobile, int orderid, int from, String grid, String str2, String str1, String stamp, String preName) { return insertPreRecord(mobile, orderid, from, grid, str2, str1, stamp, preName); }
	public boolean updateRemind(String ids, String mobile, int orderid, String grid, String daofu, String adddate) { return updatePreRecord(ids, mobile, orderid, grid, daofu, adddate); }
	public boolean updateRecordById(String ids, String mobile, int orderid, String grid, String daofu, String adddate) { return updatePreRecord(ids, mobile, orderid, grid, daofu, adddate); }
	/**
	 * These three names take row ids, parsed as in deletePreRecords.
	 */
	public boolean deleteRemind(String ids) { return deletePreRecords(ids); }
	public boolean deleteById(String ids) { return deletePreRecords(ids); }
	public boolean deleteRecordById(String ids) { return deletePreRecords(ids); }
	/**
	 * deleteGroup and deletePreRecord both delete by stamp.
	 */
	public boolean deleteGroup(String stamp) { return deletePreByStamp(stamp); }
	public boolean deletePreRecord(String stamp) { return deletePreByStamp(stamp); }
	public boolean saveGroup(String stamp, String preName, String mId, String mContent, int mTotal, String mKey) { return updatePreByStamp(stamp, preName, mId, mContent, mTotal, mKey); }
	public Cursor queryGroup(String stamp) { return queryPreByStamp(stamp); }
	public Cursor queryRemindMobiles(String stamp) { return queryPreByStampGrid(stamp); }
	public Cursor queryPreRecords() { return queryPreGroups(); }

	// 驿站表
	public Cursor query() { return queryAllStations(); }
	public Cursor getMobileCursor() { return queryStations(); }
	public boolean deleteAllMobiles() { return deleteAllStations(); }

	// 客户表
	public Cursor queryCustomers() { return queryCusAll(); }
	public Cursor queryContacts() { return queryCusAll(); }
	/**
	 * queryByMobile, queryByMobilePart, queryByNumber and queryContactsByPrefix all run the
	 * asterisk-wrapped full-text search on mobile.
	 */
	public Cursor queryByMobile(String mobile) { return queryCusByMobileLike(mobile); }
	public Cursor queryContact(String mobile) { return queryCusByMobile(mobile); }
	/**
	 * Returns the matching rows themselves, not a number; a count comes from the cursor's
	 * getCount.
	 */
	public Cursor countMobile(String mobile) { return queryCusByMobile(mobile); }
	public Cursor queryByLast4(String last4) { return queryCusByLast4(last4); }
	public Cursor queryByFourDigits(String last4) { return queryCusByLast4(last4); }
	public Cursor queryByMobilePart(String mobile) { return queryCusByMobileLike(mobile); }
	public Cursor queryByNumber(String mobile) { return queryCusByMobileLike(mobile); }
	public Cursor queryContactsByPrefix(String mobile) { return queryCusByMobileLike(mobile); }
	public Cursor queryByName(String man) { return queryCusByManLike(man); }
	public boolean insertContact(String man, String mobile, String note, String addr, String last4, String letter) { return insertCusEntry(man, mobile, note, addr, last4, letter); }
	public boolean addContact(String man, String mobile, String note, String addr, String last4, String letter) { return insertCusEntry(man, mobile, note, addr, last4, letter); }
	public boolean insertUser(String man, String mobile, String note, String addr, String last4, String letter) { return insertCusEntry(man, mobile, note, addr, last4, letter); }
	public boolean insertContacts(List<ContactBean> phones) { return insertCusList(phones); }
	public boolean addContacts(List<ContactBean> phones) { return insertCusList(phones); }
	public boolean saveContacts(List<ContactBean> phones) { return insertCusList(phones); }
	public boolean insertAll(List<ContactBean> phones) { return insertCusList(phones); }
	/**
	 * updateContacts only deletes the listed mobiles; no new rows are written.
	 */
	public boolean updateContacts(List<ContactBean> phones) { return removeContacts(phones); }
	public boolean updateContact(String oldmobile, String mobile, String man, String letter, String addr, String note, String last4) { return updateCusByMobile(oldmobile, mobile, man, letter, addr, note, last4); }
	public boolean updateUser(String oldman, String oldmobile, String mobile, String man, String letter, String addr, String note, String last4) { return updateCusFull(oldman, oldmobile, mobile, man, letter, addr, note, last4); }
	public boolean deleteContact(String man, String mobile) { return deleteCusByManMobile(man, mobile); }
	/**
	 * This one-argument overload deletes by mobile alone; the two-argument one above also requires
	 * the name to match.
	 */
	public boolean deleteContact(String mobile) { return deleteCusByMobile(mobile); }
	public boolean deleteByMobile(String mobile) { return deleteCusByMobile(mobile); }
	/**
	 * Deletes this mobile's customer rows whose name is a single space.
	 */
	public boolean handleImportedMobile(String mobile) { return deleteCusByBlankMan(mobile); }
	public boolean deleteContacts(String man, String mobile) { return deleteCusMulti(man, mobile); }

	// 客户记录表（上传的增删记录）
	public Cursor queryChanges() { return queryRecordTop200(); }
	public Cursor queryChangedContacts() { return queryRecordTop2000(); }
	public Cursor getCustomerCursor() { return queryRecordTop2000(); }
	public boolean addChange(String man, String mobile, String note, String addr, String state) { return insertRecord(man, mobile, note, addr, state); }
	public boolean markUser(String man, String mobile, String note, String addr, String state) { return insertRecord(man, mobile, note, addr, state); }
	public boolean addRecord(String man, String mobile, String note, String addr, String state) { return insertRecord(man, mobile, note, addr, state); }
	/**
	 * Only the state "0" bulk insert has an alias here.
	 */
	public boolean addChanges(List<ContactBean> phones) { return insertRecordListState0(phones); }
	public boolean clearChanges(String ids) { return clearRecordTable(ids); }

	// 打印表
	public void insertTask(String printid, String json, int status) { insertPrint(printid, json, status); }
	/**
	 * insert and insertTask both queue a print task under the same skip rule.
	 */
	public void insert(String printid, String json, int status) { insertPrint(printid, json, status); }
	public Cursor queryAllPrintTasks() { return queryPrintAll(); }
	public Cursor queryPrintTasks() { return queryPrintPending(); }
	public boolean finishPrintTask(String pid) { return markPrintDone(pid); }
	public boolean deletePrintTask(String printid) { return deletePrint(printid); }

	// 回复表
	public Cursor queryReplyList(String username) { return queryReplyByUser(username); }
	/**
	 * queryMessages groups by comid_id, while queryReplies lists the replies of one comid_id.
	 */
	public Cursor queryMessages(String mobile) { return queryReplyByMobile(mobile); }
	public Cursor queryReplies(String comid) { return queryReplyByComid(comid); }
	public boolean setReadByMobile(String mobile) { return markReplyRead(mobile); }
	public boolean deleteAllByUser(String username) { return deleteReplyByUser(username); }
	
	/**
	 * Rebuilds a table in place within one transaction. It renames the table to name_temp, creates
	 * the list schema under the original name, copies the given columns, drops the temp table and
	 * sets the version. Because it always runs createListTableSql, old must name the list table.
	 * Any exception is printed, and the transaction ends without being marked successful, so its
	 * changes are not committed.
	 */
	protected static void migrateTable(SQLiteDatabase database, String old, String columns, int newVersion) {

		try {
			database.beginTransaction();

			String oldTemp = old + "_temp";
			String tempX = "ALTER TABLE " + old + " RENAME TO " + oldTemp;
			database.execSQL(tempX);

			database.execSQL(createListTableSql);
			// columns is used in both the insert list and the select, so each name must exist in
			// both the old and the new table.
			database.execSQL("INSERT INTO " + old + " " + "(" + columns + ")"
					+ " SELECT " + columns + " FROM " + oldTemp);

			database.execSQL("DROP TABLE IF EXISTS " + oldTemp);

			// Writes newVersion inside the transaction. SQLiteOpenHelper still sets
			// databaseVersion after onUpgrade returns.
			database.setVersion(newVersion);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the transaction is ended even after an exception.
			database.endTransaction();
		}
	}
	
	
}
