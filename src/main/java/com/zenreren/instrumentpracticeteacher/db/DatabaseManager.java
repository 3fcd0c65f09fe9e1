/*
 * Owns a DatabaseHelper plus two optional database handles, and releases both handles on close.
 */
package com.zenreren.instrumentpracticeteacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public class DatabaseManager {
	
	private static final String TAG = "DatabaseManager";
	
	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase readDB = null;
	private SQLiteDatabase writeDB = null;

	/**
	 * Building the helper does not open the database file.
	 */
	public DatabaseManager(Context context) {
		MyLog.v(TAG, "DatabaseManager()");
		mOpenHelper = new DatabaseHelper(context);
	}

	/**
	 * Closes whichever handles are set and nulls them, so a second call does nothing.
	 */
	public void close() {
		MyLog.v(TAG, "close()");
		if(readDB != null){
			readDB.close();
			readDB = null;
		}
		if(writeDB != null){
			writeDB.close();
			writeDB = null;
		}
	}
}
