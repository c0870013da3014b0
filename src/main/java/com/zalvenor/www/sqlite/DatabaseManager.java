/*
 * Reference-counts one shared SQLiteDatabase. Callers run initializeInstance once with a helper,
 * then pair each openDatabase with one closeDatabase. The connection opens on the first open and
 * closes when the count returns to zero.
 */
package com.zalvenor.www.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {
	private AtomicInteger openCount = new AtomicInteger();
	private static DatabaseManager instance;
	private static SQLiteOpenHelper helper;
	private static SQLiteDatabase database;

	/**
	 * Only the first call stores its helper; later calls keep the existing instance and helper.
	 */
	public synchronized static void initializeInstance(SQLiteOpenHelper helper) {
		if (instance == null) {
			instance = new DatabaseManager();
			DatabaseManager.helper = helper;
		}
	}

	public synchronized static DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
		}

		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		// Only the 0-to-1 transition opens the database, and nested callers get the same handle.
		// On failure the error is only logged and the previously held value is returned, which is
		// null if nothing was ever opened.
		if (openCount.incrementAndGet() == 1) {
			// Opening new database
			try {
				database = helper.getWritableDatabase();
			} catch (Exception e) {
				Log.d("打开数据库失败：", e.toString());
			}
		}
		return database;
	}

	public synchronized void closeDatabase() {
		if (openCount.decrementAndGet() == 0) {
			// Closing database
			database.close();

		}
	}
}
