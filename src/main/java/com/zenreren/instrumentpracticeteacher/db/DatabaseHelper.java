/*
 * Sets up the on-device SQLite database: when the database file is first opened, SQLiteOpenHelper
 * calls onCreate, which runs two CREATE TABLE statements. Both statements are concatenated from
 * the column-name constants in the nested BankRow and PlatformRow classes. Because code that reads
 * the tables can use those same constants, the schema and the queries agree on each column name.
 * DatabaseManager in this package constructs the helper.
 */
package com.zenreren.instrumentpracticeteacher.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.zenreren.instrumentpracticeteacher.utils.MyLog;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	public static final String TAG = "DatabaseHelper";
	public static final String DATABASE_NAME = "94bank";
	/**
	 * SQLiteOpenHelper stores this number in the file and compares it on each open to choose
	 * between onCreate and onUpgrade.
	 */
	public static final int DATABASE_VERSION = 1;
	private Context context = null;

	/**
	 * Package-private, so only classes in this package can build a helper. Constructing it does
	 * not open or create the file yet.
	 */
	DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Runs once, when no database file exists yet, inside a transaction that SQLiteOpenHelper
	 * opens. If the second statement throws, the first table is rolled back too.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		MyLog.v(TAG, "onCreate()");
		db.execSQL(bank_sql);
		db.execSQL(platform_sql);
	}

	/**
	 * Called instead of onCreate when the file holds a lower version than DATABASE_VERSION. It
	 * only logs, so existing tables keep their columns and rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyLog.v(TAG, "onUpgrade()");
	}
	
	/**
	 * Every column except _id is nullable. _id comes from BaseColumns and, being AUTOINCREMENT,
	 * never reuses a value from a deleted row.
	 */
	private static final String bank_sql = 
			"CREATE TABLE IF NOT EXISTS " + BankRow.TABLE + "(" + BankRow._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ BankRow.BANK_NAME + " TEXT, "
				+ BankRow.CARD_NAME + " TEXT, "
				+ BankRow.CARD_LENGTH + " INTEGER, "
				+ BankRow.ACCOUNT + " TEXT, " 
				+ BankRow.BIN_LENGTH + " INTEGER, " 
				+ BankRow.BIN + " TEXT, " 
				+ BankRow.TYPE + " TEXT "
				+ ");";
	
	/**
	 * Ratings and the average rate are stored as FLOAT, counts and capital as INTEGER, and the
	 * online date as TEXT.
	 */
	private static final String platform_sql = 
			"CREATE TABLE IF NOT EXISTS " + PlatformRow.TABLE + "(" + PlatformRow._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " 
				+ PlatformRow.PLATFORM_ID + " INTEGER, "
				+ PlatformRow.NAME + " TEXT, "
				+ PlatformRow.INTRO + " TEXT, " 
				+ PlatformRow.SMALL_LOGO + " TEXT, " 
				+ PlatformRow.LINK_URL + " TEXT, " 
				+ PlatformRow.REVIEW_COUNT + " INTEGER, " 
				+ PlatformRow.COMPLEX_RATINGS + " FLOAT, " 
				+ PlatformRow.WITHDRAW_RATINGS + " FLOAT, " 
				+ PlatformRow.SERVICE_RATINGS + " FLOAT, "
				+ PlatformRow.FULL_PROJECT_RATINGS + " FLOAT, "
				+ PlatformRow.INCOME_RATINGS + " FLOAT, "
				+ PlatformRow.DETAIL + " TEXT, " 
				+ PlatformRow.REGISTERED_CAPITAL + " INTEGER, "
				+ PlatformRow.REGADDRESS + " TEXT, "
				+ PlatformRow.LEGAL_PEOPLE + " TEXT, "
				+ PlatformRow.ONLINE_DATE + " TEXT, "
				+ PlatformRow.AVGINTEREST_RAT + " FLOAT, "
				+ PlatformRow.ONLINE_PROCOUNT + " INTEGER, "
				+ PlatformRow.SORT_KEY + " TEXT, "
				+ PlatformRow.PROVINCE + " TEXT "
				+ ");";
	
	/**
	 * Column names for the Bank table. Implementing BaseColumns supplies _ID, the key column that
	 * Android cursor adapters look for.
	 */
	public static class BankRow implements BaseColumns {

    	public static final String TABLE = "Bank";
    	public static final String BANK_NAME = "bank_name";
    	public static final String CARD_NAME = "card_name";
    	public static final String CARD_LENGTH = "card_length";
    	public static final String ACCOUNT = "account";
    	public static final String BIN_LENGTH = "bin_length";
    	public static final String BIN = "bin";
    	public static final String TYPE = "type";
	}
	
	/**
	 * Column names for the Platform table. platform_sql uses every constant here, so renaming one
	 * changes the schema for new installs.
	 */
	public static class PlatformRow implements BaseColumns {

    	public static final String TABLE = "Platform";
    	public static final String PLATFORM_ID = "Platform_id";
    	public static final String NAME = "name";
    	public static final String INTRO = "intro";
    	/**
    	 * The column is named logo, not small_logo, so queries must go through this constant
    	 * rather than a spelled-out name.
    	 */
    	public static final String SMALL_LOGO = "logo";
    	public static final String LINK_URL = "link_url";
    	public static final String REVIEW_COUNT = "review_count";
    	public static final String COMPLEX_RATINGS = "complex_ratings";
    	public static final String WITHDRAW_RATINGS = "withdraw_ratings";
    	public static final String SERVICE_RATINGS = "service_ratings";
    	public static final String FULL_PROJECT_RATINGS = "full_project_ratings";
    	public static final String INCOME_RATINGS = "income_ratings";
    	public static final String DETAIL = "detail";
    	public static final String REGISTERED_CAPITAL = "registerd_capital";
    	public static final String REGADDRESS = "reg_address";
    	public static final String LEGAL_PEOPLE = "legal_people";
    	public static final String ONLINE_DATE = "online_date";
    	public static final String AVGINTEREST_RAT = "avginterest_rat";
    	public static final String ONLINE_PROCOUNT = "online_procount";
    	public static final String SORT_KEY = "sort_key";
    	public static final String PROVINCE = "province";
	}
}
