/*
 * Records which tables and processes have been viewed, one row per info id, with its type, last
 * view time and optionally a city. Both add methods look for an existing row with that info id,
 * then update it or insert a new one. They send ACTION_READ_HISTORY_CHANGED through
 * LocalBroadcastManager only when the write succeeded. getHistoryTable joins the history to
 * file_contents_tb and returns the table entries for one city, newest view first.
 */
package com.garrilor.goform.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.garrilor.goform.bean.BaseInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.test.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看历史数据库操作
 *
 */
public class ReadHistoryDB {
    public static final String TB_NAME = "read_history_db";
    /**
     * Passed as the table argument of query, so the join forms the FROM clause. The inner join
     * drops history rows whose info_id has no matching file_contents_tb row.
     */
    public static final String TB_TABLE_INFO_QUERY =
            "read_history_db  inner join file_contents_tb as file_contents_tb on (read_history_db.info_id=file_contents_tb._id)";
    public static final String _ID = "_id";
    public static final String INFO_ID = "info_id";      // 数据库id
    public static final String INFO_TYPE = "info_type";     // 信息类型 如 表格 流程
    public static final String INFO_READ_TIME = "info_read_time";
    public static final String INFO_CITY = "info_city";

    /**
     * Values stored in INFO_TYPE: 0 for a table entry, 1 for a process.
     */
    public static final int TYPE_TABLE = 0;
    public static final int TYPE_PROCESS = 1;

    public static final String ACTION_READ_HISTORY_CHANGED = "com.garrilor.goform.action.READ_HISTORY_CHANGED";

    /**
     * 增加到历史中
     *
     * @param bean    表格信息
     */
    public static void addHistoryTable(Context context, TableInfoBean bean, String city) {
        // A null bean is ignored, with no write and no broadcast.
        if (bean == null) {
            return;
        }
        GoformSQLiteOpenHelper helper = GoformSQLiteOpenHelper.getInst();
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(INFO_ID, bean.getId());
        values.put(INFO_TYPE, TYPE_TABLE);
        values.put(INFO_READ_TIME, System.currentTimeMillis());
        values.put(INFO_CITY, city);
        // The lookup matches on info id alone, not on type or city. Viewing the same id again
        // updates its single row with a new read time and city.
        Cursor cursor = db.query(TB_NAME, null, INFO_ID + "=?", new String[]{String.valueOf(bean.getId())}, null, null, null);
        boolean exist = true;
        boolean result = false;
        if (cursor == null || cursor.getCount() <= 0) {
            exist = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (exist == false) {
            long rowid = db.insert(TB_NAME, INFO_ID, values);
            if (rowid > 0) {
                result = true;
            }
        } else {
            int count = db.update(TB_NAME, values, INFO_ID + "=?", new String[]{String.valueOf(bean.getId())});
            if (count > 0) {
                result = true;
            }
        }
        // Listeners hear about the change only when the insert returned a positive row id or the
        // update changed a row.
        if (result == true) {
            Intent intent = new Intent(ACTION_READ_HISTORY_CHANGED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    public static List<TableInfoBean> getHistoryTable(String city) {
        GoformSQLiteOpenHelper helper = GoformSQLiteOpenHelper.getInst();
        List<TableInfoBean> list = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        String table = "file_contents_tb";
        // Every column is qualified with file_contents_tb because both joined tables have an _id
        // column. Positions 0 to 12 are what getTableInfoByCursor reads, so the two must change
        // together.
        String[] PROJECTS =
                new String[]{table + "._id", table + ".name",
                        table + ".sample_name", table + ".file_name",
                        table + ".parent_id", table + ".url",
                        table + ".node_type", table + ".ver",
                        table + ".search_key", table + ".tips",
                        table + ".icon", table + ".category",
                        table + ".description"};
        Cursor cursor = null;
        try {
            // Filtering by city with "=?" never matches rows whose city is null.
            cursor = db.query(TB_TABLE_INFO_QUERY, PROJECTS, INFO_CITY + "=?", new String[]{city}, null, null, ReadHistoryDB
                    .TB_NAME + "." + INFO_READ_TIME + " desc ");
            if (cursor == null) {
                return list;
            }
            while (cursor.moveToNext()) {
                TableInfoBean bean = getTableInfoByCursor(cursor);

                // When Test.getHotTableIcon returns a non-empty string, it replaces the bean's
                // icon.
                String hotIcon = Test.getHotTableIcon(bean.icon);

                if (!TextUtils.isEmpty(hotIcon)) {

                    // add for test
                    bean.icon = hotIcon;

                }

                if (bean != null) {
                    list.add(bean);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Reads by position in the getHistoryTable projection order and always returns a new bean.
     */
    public static TableInfoBean getTableInfoByCursor(Cursor cursor) {
        TableInfoBean tb = new TableInfoBean();
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        String samplename = cursor.getString(2);
        String fileName = cursor.getString(3);
        int parentId = cursor.getInt(4);
        String url = cursor.getString(5);
        int nodeType = cursor.getInt(6);
        long ver = cursor.getLong(7);
        String searchKey = cursor.getString(8);
        String tips = cursor.getString(9);
        String icon = cursor.getString(10);
        int category = cursor.getInt(11);
        String desc = cursor.getString(12);

        tb.setFileName(fileName);
        tb.setSampleName(samplename);
        tb.setId(id);
        tb.setNodeType(nodeType);
        tb.setParentId(parentId);

        tb.setName(name);
        tb.setUrl(url);

        tb.setTips(tips);
        tb.setKeywords(searchKey);
        tb.setVer(ver);
        tb.setIcon(icon);
        tb.setDescription(desc);
        tb.setCategory(category);
        return tb;
    }

    /**
     * The type comes from the bean's class: a TableInfoBean gives TYPE_TABLE and any other bean
     * gives TYPE_PROCESS. No city is written, so an update keeps the row's existing city. The bean
     * must be non-null.
     */
    public static void addHistory(Context context, GoformSQLiteOpenHelper helper, BaseInfoBean bean) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(INFO_ID, bean.getId());
        values.put(INFO_TYPE, (bean instanceof TableInfoBean) ? TYPE_TABLE : TYPE_PROCESS);
        values.put(INFO_READ_TIME, System.currentTimeMillis());
        // TODO info_city应该增加吗？查看历史的时候会按条件查询
        Cursor cursor = db.query(TB_NAME, null, INFO_ID + "=?", new String[]{String.valueOf(bean.getId())}, null, null, null);
        boolean exist = true;
        boolean result = false;
        if (cursor == null || cursor.getCount() <= 0) {
            exist = false;
        }
        if (cursor != null) {
            cursor.close();
        }
        if (exist == false) {
            long rowid = db.insert(TB_NAME, INFO_ID, values);
            if (rowid > 0) {
                result = true;
            }
        } else {
            int count = db.update(TB_NAME, values, INFO_ID + "=?", new String[]{String.valueOf(bean.getId())});
            if (count > 0) {
                result = true;
            }
        }
        if (result == true) {
            Intent intent = new Intent(ACTION_READ_HISTORY_CHANGED);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

}
