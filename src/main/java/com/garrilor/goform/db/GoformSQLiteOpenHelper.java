/*
 * Creates and migrates the app's SQLite schema and hands out one shared helper for it. onCreate
 * builds every table in its current form directly, while onUpgrade runs only the steps newer than
 * the stored version, so a fresh install and an upgraded one end with the same columns. The
 * database passed into the create, upgrade and downgrade callbacks is kept and returned by
 * getWritableDatabase from then on; getReadableDatabase is not overridden and goes through the
 * base class. GoformDB reads and writes its key/value table through this helper.
 */
package com.garrilor.goform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrilor.goform.GoFormApplication;

public class GoformSQLiteOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Each constant is the schema version that introduced one change; onUpgrade runs a step when
	 * the stored version is below that constant.
	 */
	public static final int DB_VERSION_CREATE_PROCESS = 5;
	public static final int DB_VERSION_ADD_TABLE_DESC = 6;
	public static final int DB_VERSION_UPGRADE_PROCESS = 7;
	public static final int DB_VERSION_CREATE_SITEGROUP = 8;
	public static final int DB_VERSION_UPGRADE_HISTORY = 9;
	
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
	 * the stored one is lower, so a new step needs a new constant here as well as a branch in
	 * onUpgrade.
	 */
	public static final int DB_VERSION = DB_VERSION_UPGRADE_HISTORY;
	
	/**
	 * Lowest step, checked first in onUpgrade even though it is declared after the others.
	 */
	public static final int DB_VERSION_LOOKUP_HISTORY = 4;
	private static final String DB_NAME = "table_file_db";
	static GoformSQLiteOpenHelper helper; 
	Context context;
	
	/**
	 * Set inside the open callbacks and never cleared, so once set it stays in use for the
	 * helper's lifetime.
	 */
	private SQLiteDatabase mDefaultWritableDatabase = null;
	
	private GoformSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}
	
	/**
	 * Lazily builds the single instance from the application context on first use, so every caller
	 * shares one helper.
	 */
	public static GoformSQLiteOpenHelper getInst(){
		if(helper == null){
			helper = new GoformSQLiteOpenHelper(GoFormApplication.getInst());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Captured before any table is created so that getWritableDatabase, if reached during this
		// callback, returns this database instead of asking the base class to open it again.
		mDefaultWritableDatabase = db;
		/* Create file_contents */
		StringBuffer vSQLString = new StringBuffer();
		vSQLString.append("CREATE TABLE IF NOT EXISTS ");
		vSQLString.append("file_contents_tb");
		vSQLString.append(" ( ");
		vSQLString.append("_id").append(" INTEGER PRIMARY KEY, ");
		vSQLString.append("parent_id").append(" INTEGER, ");
		vSQLString.append("name").append(" VARCHAR, ");
		vSQLString.append("sample_name").append(" VARCHAR, ");
		vSQLString.append("node_type").append(" INTEGER, ");
		vSQLString.append("file_name").append(" VARCHAR, ");
		vSQLString.append("ver").append(" INTEGER, ");
		vSQLString.append("url").append(" VARCHAR, ");
		vSQLString.append("search_key").append(" VARCHAR, ");
		vSQLString.append("tips").append(" VARCHAR, ");
		vSQLString.append("icon").append(" VARCHAR, ");
		// Part of the table from the start here; files below version 6 gain it through the ALTER
		// step in onUpgrade instead.
		vSQLString.append("description").append(" VARCHAR, ");
		vSQLString.append("category").append(" INTEGER, ");
		vSQLString.append("area").append(" VARCHAR ");
		vSQLString.append(" ) ");
		db.execSQL(vSQLString.toString());
		
		StringBuffer vSQLString1 = new StringBuffer();
		vSQLString1.append("CREATE INDEX IF NOT EXISTS ");
		vSQLString1.append("i_name").append(" on ");
		vSQLString1.append("file_contents_tb");
		vSQLString1.append(" ( ");
		vSQLString1.append("name").append(" , ");
		vSQLString1.append("search_key");
		vSQLString1.append(" ) ");
		db.execSQL(vSQLString1.toString());
		
		/* Create file-ver */
		StringBuffer vSQLString2 = new StringBuffer();
		vSQLString2.append("CREATE TABLE IF NOT EXISTS ");
		vSQLString2.append("file_ver_tb");
		vSQLString2.append(" ( ");
		vSQLString2.append("_id").append(" INTEGER , ");
		vSQLString2.append("soft_ver").append(" VARCHAR, ");
		vSQLString2.append("derivation_ver").append(" VARCHAR, ");
		vSQLString2.append("update_pageno").append(" INTEGER, ");
		vSQLString2.append("update_index").append(" INTEGER, ");
		// Present at creation; files below version 7 gain this column in the matching onUpgrade
		// step.
		vSQLString2.append("type").append(" INTEGER ");
		vSQLString2.append(" ) ");
		db.execSQL(vSQLString2.toString());
		
		
		/* User history info */
		StringBuffer vSQLString3 = new StringBuffer();
		vSQLString3.append("CREATE TABLE IF NOT EXISTS ");
		vSQLString3.append("read_history_db");
		vSQLString3.append(" ( ");
		vSQLString3.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		vSQLString3.append("info_id").append(" INTEGER , ");
		vSQLString3.append("info_type").append(" INTEGER DEFAULT 0, ");
		// Present at creation; files below version 9 gain it in the last onUpgrade step, which is
		// why the pre-4 branch creates this table without it.
		vSQLString3.append("info_city").append(" TEXT, ");
		vSQLString3.append("info_read_time").append(" INTEGER ");
		vSQLString3.append(" ) ");
		db.execSQL(vSQLString3.toString());
		
		StringBuffer vSQLString4 = new StringBuffer();
		vSQLString4.append("CREATE TABLE IF NOT EXISTS ");
		vSQLString4.append(GoformDB.TB_NAME);
		vSQLString4.append(" ( ");
		// The primary key keeps one row per key, which updateValue relies on when it treats an
		// update count of 0 as a missing key.
		vSQLString4.append(GoformDB.KEY).append(" VARCHAR PRIMARY KEY, ");
		vSQLString4.append(GoformDB.VALUE).append(" VARCHAR ");
		vSQLString4.append(" ) ");
		db.execSQL(vSQLString4.toString());

		// The process tables come from the same builders onUpgrade uses, so both paths produce
		// identical definitions.
		createProcessInfoDB(db);
		createProcessDetialDB(db);
		createProcessSiteGroupDB(db);
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		mDefaultWritableDatabase = db;
		// Steps run in ascending version order, each gated only on oldVersion; e.g. oldVersion 3
		// runs every branch, creating read_history_db without info_city and adding that column in
		// the version 9 branch, while oldVersion 8 runs only the info_city step.
		if(oldVersion < DB_VERSION_LOOKUP_HISTORY){
			StringBuffer vSQLString3 = new StringBuffer();
			vSQLString3.append("CREATE TABLE IF NOT EXISTS ");
			vSQLString3.append("read_history_db");
			vSQLString3.append(" ( ");
			vSQLString3.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
			vSQLString3.append("info_id").append(" INTEGER , ");
			vSQLString3.append("info_type").append(" INTEGER DEFAULT 0, ");
			vSQLString3.append("info_read_time").append(" INTEGER ");
			vSQLString3.append(" ) ");
			db.execSQL(vSQLString3.toString());
		}
		if(oldVersion < DB_VERSION_CREATE_PROCESS){
			createProcessDetialDB(db);
		}
		if(oldVersion < DB_VERSION_ADD_TABLE_DESC){
			StringBuffer str = new StringBuffer();
			// SQLite rejects ADD for a column that already exists, so this step depends on
			// oldVersion marking a file whose file_contents_tb was created without description.
			str.append("alter table ").append("file_contents_tb").append(" add ").append("description").append(" VARCHAR ");
			db.execSQL(str.toString());
		}
		if(oldVersion < DB_VERSION_UPGRADE_PROCESS){
			// process_info_tb is created with all its columns at once, so no later step alters it.
			createProcessInfoDB(db);
			StringBuffer str = new StringBuffer();
			str.append("alter table ").append("file_ver_tb").append(" add ").append("type").append(" INTEGER ");
			db.execSQL(str.toString());
		}
		if(oldVersion < DB_VERSION_CREATE_SITEGROUP){
			createProcessSiteGroupDB(db);
		}
		if(oldVersion < DB_VERSION_UPGRADE_HISTORY){
			StringBuffer str = new StringBuffer();
			str.append("alter table ").append("read_history_db").append(" add ").append("info_city").append(" TEXT ");
			db.execSQL(str.toString());
		}
	}
	
	/**
	 * CREATE TABLE IF NOT EXISTS leaves an existing table untouched, so calling this from both
	 * onCreate and onUpgrade does not fail.
	 */
	private void createProcessDetialDB(SQLiteDatabase db){
		StringBuffer str = new StringBuffer();
		str.append("CREATE TABLE IF NOT EXISTS ");
		str.append("process_info_detail_tb");
		str.append(" ( ");
		str.append("id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
		str.append("pid").append(" INTEGER, ");
		str.append("pname").append(" TEXT, ");
		str.append("content").append(" TEXT, ");
		str.append("version").append(" TEXT, ");
		str.append("completed_sid").append(" TEXT ");
		str.append(" ) ");
		db.execSQL(str.toString());
	}

	private void createProcessSiteGroupDB(SQLiteDatabase db){
		StringBuffer str = new StringBuffer();
		str.append("CREATE TABLE IF NOT EXISTS ");
		str.append("process_site_gorup_tb");
		str.append(" ( ");
		str.append("id").append(" INTEGER PRIMARY KEY, ");
		str.append("sites").append(" TEXT ");
		str.append(" ) ");
		db.execSQL(str.toString());
	}
	
	private void createProcessInfoDB(SQLiteDatabase db){
		StringBuffer str = new StringBuffer();
		str.append("CREATE TABLE IF NOT EXISTS ");
		str.append("process_info_tb");
		str.append(" ( ");
		str.append("_id").append(" INTEGER PRIMARY KEY, ");
		str.append("parent_id").append(" INTEGER, ");
		str.append("category").append(" INTEGER, ");
		str.append("description").append(" TEXT, ");
		str.append("area").append(" TEXT, ");
		str.append("icon").append(" TEXT, ");
		str.append("name").append(" TEXT, ");
		str.append("node_type").append(" INTEGER, ");
		str.append("search_key").append(" TEXT, ");
		str.append("ver").append(" INTEGER ");
		str.append(" ) ");
		db.execSQL(str.toString());
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The base onDowngrade throws, so overriding it lets a file whose stored version is above
		// DB_VERSION open; the schema is left as is and only the database reference is kept.
		mDefaultWritableDatabase = db;
	}

	// Reuse the database handed to onCreate/onUpgrade/onDowngrade, if any
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db;
		// Once captured, this object is returned on every later call, also after the callback has
		// finished, without going through the base class.
		if (mDefaultWritableDatabase != null) {
			db = mDefaultWritableDatabase;
		} else {
			db = super.getWritableDatabase();
		}
		return db;
	}
}
