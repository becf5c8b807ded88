/*
 * Stores and reads two kinds of version record in one SQLite table, told apart by the type column:
 * type 1 is the table-data version and type 2 is the form-processing version. The getters read the
 * first row of their type and fall back to built-in defaults when no row exists or the query
 * throws. For each type there are two writers. The "updataOrInsert" method upserts by derivation
 * version plus type. The "update" method deletes every row of that type and inserts one. All
 * access goes through the shared GoformSQLiteOpenHelper instance.
 */
package com.garrilor.goform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garrilor.goform.bean.VersionBean;

public class VersionDB {

	/**
	 * 设置数据库名称
	 */
	public static final String DB_NAME = "table_file_db";

	public static final int DB_VERSION = 3;

	// 针对版本表的常量
	public static final String TB_NAME_VER = "file_ver_tb";// 存储新版本表名

	public static final String TABLE_VER_ID = "_id";

	public static final String TABLE_SOFT_VER = "soft_ver"; // 软件版本

	public static final String TABLE_UPDATE_INDEX = "update_index"; // 更新的索引

	public static final String TABLE_UPDATE_PAGENO = "update_pageno"; // 更新的页码

	public static final String TABLE_DERIVATION_VER = "derivation_ver"; // 衍生版本

	/**
	 * Holds 1 for table-data version rows and 2 for form-processing version rows; every query and
	 * write below filters or sets this column.
	 */
	public static final String TYPE = "type"; // 版本类型

	/**
	 * @return 获取表数据使用版本(默认0)
	 */
	public static VersionBean getTableVersion() {
		// 默认的衍生版本号为0，软件版本号为1.0.0
		VersionBean verBean = new VersionBean(1);
		// These defaults are returned when no type-1 row exists or the query throws, so callers
		// always get a non-null bean.
		verBean.setDerivationVer("0");// 默认为0的
		verBean.setSoftVer("1.0.0");
		Cursor cursor = null;
		try {
			// 获取一个只读数据库对象
			SQLiteDatabase db = GoformSQLiteOpenHelper.getInst()
					.getReadableDatabase();

			// The column order here fixes the indexes 0 to 3 read below; reordering the array
			// changes which value lands in which setter.
			cursor = db.query(TB_NAME_VER, new String[] { TABLE_SOFT_VER,
					TABLE_DERIVATION_VER, TABLE_UPDATE_PAGENO,
					TABLE_UPDATE_INDEX }, TYPE + "=1", null, null, null, null);

			// Only the first row is read. The query has no ORDER BY, so with several type-1 rows
			// the one returned is not fixed.
			if (cursor.moveToFirst()) {
				String softVer = cursor.getString(0);
				String derivationVer = cursor.getString(1);
				int pageno = cursor.getInt(2);
				int index = cursor.getInt(3);
				verBean.setDerivationVer(derivationVer);
				verBean.setSoftVer(softVer);
				verBean.setPageNo(pageno);
				verBean.setIndex(index);
				return verBean;
			}

		} catch (Exception e) {
			// Any query error is logged and the defaults are returned instead of propagating.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}

		return verBean;
	}

	/**
	 * Upsert keyed on the pair (derivationVer, type 1). A different derivationVer adds another
	 * type-1 row rather than replacing the existing one.
	 */
	public static void updataOrInsertTableVersion(String derivationVer,
			int pageNo) {
		// 获取一个可写的数据库对象
		SQLiteDatabase db = GoformSQLiteOpenHelper.getInst()
				.getWritableDatabase();
		Cursor cursor = null;
		boolean flag = true;
		ContentValues values = new ContentValues();
		// The derivation version is bound as an argument rather than concatenated into the SQL.
		String where = TABLE_DERIVATION_VER + "=? AND " + TYPE + "=?";
		String[] whereArgs = new String[] { derivationVer, "1" };
		try {
			cursor = db.query(TB_NAME_VER, null, where, whereArgs, null, null,
					null);
			// Any existing match switches from insert to update.
			if (cursor != null && cursor.getCount() != 0) {
				flag = false;
			}
			// 增加各个需要更新的列内容
			values.put(TABLE_DERIVATION_VER, derivationVer);
			values.put(TABLE_UPDATE_PAGENO, pageNo);
			values.put(TYPE, 1);
			if (flag) {
				db.insert(TB_NAME_VER, null, values);
			} else {
				// Updates every row matching the pair, writing only derivation version, page
				// number and type. Soft version and index keep their stored values.
				db.update(TB_NAME_VER, values, where, whereArgs);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 数据表使用版本号更新
	 */
	public static void updateTableVersion(String derivationVer, int pageNo) {
		// 获取一个可写的数据库对象
		SQLiteDatabase db = GoformSQLiteOpenHelper.getInst()
				.getWritableDatabase();
		Cursor cursor = null;
		boolean flag = false;
		try {
			// 先删除原来的操作
			db.delete(TB_NAME_VER, TYPE + "=1", null);
			ContentValues values = new ContentValues();
			values.put(TABLE_DERIVATION_VER, derivationVer);
			values.put(TABLE_UPDATE_PAGENO, pageNo);
			values.put(TYPE, 1);
			// Delete-then-insert leaves a single type-1 row. For example, updateTableVersion("3",
			// 5) makes getTableVersion return derivation "3" and page 5.
			db.insert(TB_NAME_VER, null, values);
		} finally {
			if (flag)
				cursor.close();
		}
	}

	/**
	 * 获取表单处理版本号
	 */
	public static VersionBean getProcessVersion() {
		// 默认的衍生版本号为1，软件版本号为1.0.0
		VersionBean verBean = new VersionBean(2);
		// The type-2 default derivation version is "1", unlike "0" for type 1.
		verBean.setDerivationVer("1");
		verBean.setSoftVer("1.0.0");
		Cursor cursor = null;
		try {
			// 获取一个只读数据库对象
			SQLiteDatabase db = GoformSQLiteOpenHelper.getInst()
					.getReadableDatabase();

			// Same read as the table version but filtered on type 2, with the same column-index
			// order.
			cursor = db.query(TB_NAME_VER, new String[] { TABLE_SOFT_VER,
					TABLE_DERIVATION_VER, TABLE_UPDATE_PAGENO,
					TABLE_UPDATE_INDEX }, TYPE + "=2", null, null, null, null);

			if (cursor.moveToFirst()) {
				String softVer = cursor.getString(0);
				String derivationVer = cursor.getString(1);
				int pageno = cursor.getInt(2);
				int index = cursor.getInt(3);
				verBean.setDerivationVer(derivationVer);
				verBean.setSoftVer(softVer);
				verBean.setPageNo(pageno);
				verBean.setIndex(index);
				return verBean;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
		return verBean;
	}

	/**
	 * 表单处理版本号更新
	 */
	public static void updataOrInsertProcessVersion(String derivationVer,
			int pageNo) {
		// 获取一个可写的数据库对象
		SQLiteDatabase db = GoformSQLiteOpenHelper.getInst()
				.getWritableDatabase();
		boolean flag = true;
		Cursor cursor = null;
		ContentValues values = new ContentValues();
		// The spaces around "=" do not change the SQL. Matching is on derivation version plus type
		// "2".
		String where = TABLE_DERIVATION_VER + "=? AND " + TYPE + " = ? ";
		String[] whereArgs = new String[] { derivationVer, "2" };
		try {
			cursor = db.query(TB_NAME_VER, null, where, whereArgs, null, null,
					null);
			if (cursor != null && cursor.getCount() != 0) {
				flag = false;
			}
			// 增加各个需要更新的列内容
			values.put(TABLE_DERIVATION_VER, derivationVer);
			values.put(TABLE_UPDATE_PAGENO, pageNo);
			values.put(TYPE, 2);
			if (flag) {
				db.insert(TB_NAME_VER, null, values);
			} else {
				db.update(TB_NAME_VER, values, where, whereArgs);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 表单处理版本号更新
	 */
	public static void updateProcessVersion(String derivationVer, int pageNo) {
		// 获取一个可写的数据库对象
		SQLiteDatabase db = GoformSQLiteOpenHelper.getInst()
				.getWritableDatabase();
		boolean flag = false;
		Cursor cursor = null;
		try {
			// 先删除原来的操作
			db.delete(TB_NAME_VER, TYPE + "=2", null);
			ContentValues values = new ContentValues();
			values.put(TABLE_DERIVATION_VER, derivationVer);
			values.put(TABLE_UPDATE_PAGENO, pageNo);
			values.put(TYPE, 2);
			// After the delete, this insert becomes the only type-2 row.
			db.insert(TB_NAME_VER, null, values);
		} finally {
			if (flag)
				cursor.close();
		}
	}

}
