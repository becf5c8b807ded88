/*
 * Stores string settings as rows of the goform_db key/value table through the shared helper.
 * getValue returns the stored value for a key, or an empty string. updateValue overwrites the row
 * for a key or creates it.
 */
package com.garrilor.goform.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class GoformDB {

	public static final String TB_NAME = "goform_db";
	public static final String KEY = "key";
	public static final String VALUE = "value";
	public static final String HISTORY_KEY_WORD = "history_keyword";
	public static final String KEY_SEARCH_KEY_WORD = "search_keyword";
	
	public String key;
	public String value;
	
	GoformSQLiteOpenHelper mDB;
	
	public GoformDB(Context context){
		mDB = GoformSQLiteOpenHelper.getInst();
	}
	
	public String getValue(String key){
		
		Cursor tCursor = null;
		String value = "";
		try {
		
			SQLiteDatabase db = mDB.getReadableDatabase();

			tCursor = db.query(TB_NAME,new String[]{VALUE},"key=?",new String[]{key},null,null,null,null);
			
			tCursor.moveToFirst();
			// On an empty result moveToFirst leaves the cursor past the end, so value keeps its
			// empty-string default; the same default is returned when the query throws.
			if(!tCursor.isAfterLast()){
				value = tCursor.getString(0);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}finally {
			if(tCursor != null){
				try {
					tCursor.close();
				} catch (Exception e2) {
				}
			}
		}
		return value;
	}
	public void updateValue(String key,String value){
		
		SQLiteDatabase db = mDB.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY,key);
		initialValues.put(VALUE, value);
		
		// key is the table's primary key, so this update changes at most one row and a result of 0
		// means the key is new.
		int res = db.update(TB_NAME, initialValues,"key=?",new String[]{key});
		
		// No existing row for this key: insert it
		if(res==0){
			db.insert(TB_NAME,null,initialValues);
		}
		
	}	
}
