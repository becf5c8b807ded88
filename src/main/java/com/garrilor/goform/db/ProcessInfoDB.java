/*
 * Stores and reads three SQLite tables through the shared GoformSQLiteOpenHelper. The first is a
 * tree of process entries (id, parent id, node type, version, search key, area and so on). The
 * second holds one detail row per process id, with the whole process as JSON text plus a string of
 * completed step ids. The third holds site groups, each a JSON array of addresses. Read methods
 * open a cursor, map rows by column position or parse the stored JSON into beans, and close the
 * cursor in a finally block. The entry insert, update and delete methods take the database from
 * the caller instead of opening one themselves.
 */
package com.garrilor.goform.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.ProcessAddress;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.common.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessInfoDB {
    /**
     * Created on the first getInst call and then returned for every later call.
     */
    private static ProcessInfoDB instance;

    private GoformSQLiteOpenHelper sqliteHelper;
    /**
     * The order here is what getProcessInfoByCursor reads by index (0 is id, 1 is name, and so on
     * to 9 for area). Any query mapped through that method must use this projection, and
     * reordering it shifts every field.
     */
    public static String[] PROJECTS = {
            ProcessInfoColumns.ID, ProcessInfoColumns.NAME, ProcessInfoColumns.PARENTID, ProcessInfoColumns.NODETYPE,
            ProcessInfoColumns.VER, ProcessInfoColumns.SEARCH_KEY, ProcessInfoColumns.ICON, ProcessInfoColumns.CATEGORY,
            ProcessInfoColumns.DESCRIPTION, ProcessInfoColumns.AREA
    };

    public static ProcessInfoDB getInst() {
        if (instance == null) {
            instance = new ProcessInfoDB();
        }
        return instance;
    }

    private ProcessInfoDB() {
        sqliteHelper = GoformSQLiteOpenHelper.getInst();
    }

    public GoformSQLiteOpenHelper getSQLHelper() {
        return sqliteHelper;
    }

    /**
     * Takes the first detail row for pid and parses its content column with
     * ProcessInfoBean.parseJSON. It then attaches the stored completed-step string. Returns null
     * when there is no row or the content is not a valid JSON object.
     */
    public ProcessInfoBean getProcessInfoDetail(int pid) {
        ProcessInfoBean bean = null;
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(ProcessInfoDetailColumns.TB_NAME, null, ProcessInfoDetailColumns.COLUMN_PID + "=?", new String[]{String
                    .valueOf(pid)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String content = cursor.getString(cursor.getColumnIndex(ProcessInfoDetailColumns.COLUMN_CONTENT));
                String completeSid = cursor.getString(cursor.getColumnIndex(ProcessInfoDetailColumns.COLUMN_COMPLETED_SID));
                try {
                    JSONObject obj = new JSONObject(content);
                    bean = ProcessInfoBean.parseJSON(obj);
                    bean.setCompletedStepId(completeSid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    /**
     * Parses the sites column of the group row as a JSON array and wraps each element in a
     * ProcessAddress, keeping array order. A null column counts as "[]". The list comes back empty
     * when there is no row or the text fails to parse.
     */
    public List<ProcessAddress> getProcessSiteGroup(int groupId) {
        List<ProcessAddress> list = new ArrayList<ProcessAddress>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(ProcessSiteGroupColumns.TB_NAME, null, ProcessSiteGroupColumns._ID + "=?", new String[]{String.valueOf(groupId)},
                    null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String content = cursor.getString(cursor.getColumnIndex(ProcessSiteGroupColumns.COLUMN_SITE_LIST));
                try {
                    JSONArray array = new JSONArray(content != null ? content : "[]");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            ProcessAddress bean = new ProcessAddress(obj);
                            list.add(bean);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
     * Insert is tried first, and SQLiteDatabase.insert returns -1 when it fails. Any failed insert
     * falls back to updating the row with the same id. The result is false only when the insert
     * failed and the update then changed no rows.
     */
    public boolean insertOrUpdateSiteGroup(int groupId, String listContent) {
        boolean success = true;
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProcessSiteGroupColumns._ID, groupId);
        values.put(ProcessSiteGroupColumns.COLUMN_SITE_LIST, listContent);
        long rowid = db.insert(ProcessSiteGroupColumns.TB_NAME, null, values);
        if (rowid == -1) {
            int count = db.update(ProcessSiteGroupColumns.TB_NAME, values, ProcessSiteGroupColumns._ID + "=?", new String[]{String
                    .valueOf(groupId)});
            if (count <= 0) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Each address is turned into JSON by parsing its own toString output. An address whose string
     * does not parse is left out with a stack trace. The array text is then stored through the
     * String overload.
     */
    public boolean insertOrUpdateSiteGroup(int groupId, List<ProcessAddress> list) {
        JSONArray array = new JSONArray();
        for (ProcessAddress addr : list) {
            try {
                array.put(new JSONObject(addr.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return insertOrUpdateSiteGroup(groupId, array.toString());
    }

    /**
     * Returns true only when at least one row with that id was removed.
     */
    public boolean deleteSiteGroup(int groupId) {
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        int count = db.delete(ProcessSiteGroupColumns.TB_NAME, ProcessSiteGroupColumns._ID + "=?", new String[]{String.valueOf(groupId)});
        return count > 0;
    }

    /**
     * The finally block closes the cursor on both early returns as well as on the final true.
     */
    public boolean hasProcessDetail(int processId) {
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor c = null;

        try {
            c = db.query(ProcessInfoDetailColumns.TB_NAME, null, ProcessInfoDetailColumns.COLUMN_PID + "=?", new String[]{String.valueOf(processId)}, null, null, null);
            if (c == null) {
                return false;
            }
            if (c.getCount() <= 0) {
                return false;
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    /**
     * Queries for an existing detail row first, then updates or inserts on the same writable
     * handle. Any exception thrown during these steps is caught and reported as false. A null bean
     * returns false without opening the database.
     */
    public boolean insertOrUpdateProcessDetail(ProcessInfoBean bean) {
        if (bean == null) {
            return false;
        }
        boolean result = true;
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(ProcessInfoDetailColumns.TB_NAME, null, ProcessInfoDetailColumns.COLUMN_PID + "=?", new String[]{String
                    .valueOf(bean.getId())}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                result = updateProcessDetail(db, bean);
            } else {
                result = insertProcessDetail(db, bean);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Stores bean.toString() as content, which getProcessInfoDetail later parses back as JSON. An
     * empty completed-step id is left out, so an update keeps the stored progress. Returns false
     * when no row has this pid.
     */
    public boolean updateProcessDetail(SQLiteDatabase db, ProcessInfoBean bean) {
        ContentValues values = new ContentValues();
        values.put(ProcessInfoDetailColumns.COLUMN_PID, bean.getId());
        values.put(ProcessInfoDetailColumns.COLUMN_PNAME, bean.getName());
        values.put(ProcessInfoDetailColumns.COLUMN_CONTENT, bean.toString());
        if (!TextUtils.isEmpty(bean.getCompletedStepId())) {
            values.put(ProcessInfoDetailColumns.COLUMN_COMPLETED_SID, bean.getCompletedStepId());
        }
        int num = db.update(ProcessInfoDetailColumns.TB_NAME, values, ProcessInfoDetailColumns.COLUMN_PID + "=?", new
                String[]{String.valueOf(bean.getId())});
        if (num <= 0) {
            return false;
        }
        return true;
    }

    public boolean insertProcessDetail(SQLiteDatabase db, ProcessInfoBean bean) {
        ContentValues values = new ContentValues();
        values.put(ProcessInfoDetailColumns.COLUMN_PID, bean.getId());
        values.put(ProcessInfoDetailColumns.COLUMN_PNAME, bean.getName());
        values.put(ProcessInfoDetailColumns.COLUMN_CONTENT, bean.toString());
        // Unlike the update path, the completed-step id is written even when it is null or empty.
        values.put(ProcessInfoDetailColumns.COLUMN_COMPLETED_SID, bean.getCompletedStepId());
        long rowid = db.insert(ProcessInfoDetailColumns.TB_NAME, ProcessInfoDetailColumns.COLUMN_PNAME, values);
        // A row id above 0 counts as success; insert returns -1 on failure.
        if (rowid > 0) {
            return true;
        }
        return false;
    }

    public boolean deleteProcessDetail(SQLiteDatabase db, int processId) {
        int count = db.delete(ProcessInfoDetailColumns.TB_NAME, ProcessInfoDetailColumns.COLUMN_PID + "=?", new String[]{String
                .valueOf(processId)});
        if (count <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns the completed-step string for the process with a separator prepended when one is
     * missing. With it, every id is wrapped on both sides: stored "3|5|" becomes "|3|5|", which
     * contains getSeparatedStepId(3) = "|3|". Returns null when there is no row or the column is
     * null, and an empty string unchanged.
     */
    public String getProcessCompletedStepId(int processId) {
        String completedId = null;
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(ProcessInfoDetailColumns.TB_NAME, new String[]{ProcessInfoDetailColumns.COLUMN_COMPLETED_SID},
                    ProcessInfoDetailColumns.COLUMN_PID + "=?", new String[]{String.valueOf(processId)}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                completedId = cursor.getString(0);
                if (!TextUtils.isEmpty(completedId)) {
                    if (!completedId.startsWith(sStepIdSeparator)) {
                        completedId = sStepIdSeparator + completedId;
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return completedId;
    }

    /**
     * Only updates an existing detail row and never creates one. It returns false when the process
     * has no detail row yet.
     */
    public boolean updateProcessCompletedStepId(int processId, String completedStepId) {
        boolean success = true;
        SQLiteDatabase db = sqliteHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(ProcessInfoDetailColumns.COLUMN_COMPLETED_SID, completedStepId);
        Cursor cursor = null;
        try {
            int num = db.update(ProcessInfoDetailColumns.TB_NAME, values, ProcessInfoDetailColumns.COLUMN_PID + "=?", new
                    String[]{String.valueOf(processId)});
            if (num <= 0) {
                success = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    public boolean hasProcessInfo(int pid) {
        Cursor c = null;
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        try {
            // The id is bound as text ("pid" + ""), and SQLite's column affinity lets it match an
            // integer id.
            c = db.query(ProcessInfoColumns.TB_NAME, null, ProcessInfoColumns.ID + "=?", new String[]{pid + ""}, null, null, null);
            if (c == null) {
                return false;
            }
            if (c.getCount() <= 0) {
                return false;
            }

        } finally {

            if (c != null) {
                c.close();
            }
        }
        return true;
    }

    /**
     * Writes every field, nulls included. It returns 1 on success and -1 on failure, not the new
     * row id.
     */
    public int insertProcessInfo(SQLiteDatabase db, ProcessInfoBean info) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(ProcessInfoColumns.NAME, info.name);
        initialValues.put(ProcessInfoColumns.ID, info.id);
        initialValues.put(ProcessInfoColumns.PARENTID, info.parentId);
        initialValues.put(ProcessInfoColumns.NODETYPE, info.nodeType);
        initialValues.put(ProcessInfoColumns.VER, info.ver);
        initialValues.put(ProcessInfoColumns.SEARCH_KEY, info.searchKey);
        initialValues.put(ProcessInfoColumns.ICON, info.icon);
        initialValues.put(ProcessInfoColumns.CATEGORY, info.category);
        initialValues.put(ProcessInfoColumns.DESCRIPTION, info.description);
        initialValues.put(ProcessInfoColumns.AREA, info.area);
        long rowid = db.insert(ProcessInfoColumns.TB_NAME, null, initialValues);
        if (rowid == -1) {
            return -1;
        }
        return 1;
    }

    /**
     * This is a partial update. Null strings and a zero ver or category are left out, so the
     * stored values survive. Id, parent id and node type are always written. As a result, ver or
     * category cannot be set to 0 through this method. Returns the number of rows changed, which
     * is 0 when no entry has info.id.
     */
    public int updateProcessInfo(SQLiteDatabase db, ProcessInfoBean info) {
        ContentValues initialValues = new ContentValues();
        Log.d("updateProcessInfo", "info:" + info.toString());
        if (info.name != null) {
            initialValues.put(ProcessInfoColumns.NAME, info.name);
        }
        initialValues.put(ProcessInfoColumns.ID, info.id);
        initialValues.put(ProcessInfoColumns.PARENTID, info.parentId);
        initialValues.put(ProcessInfoColumns.NODETYPE, info.nodeType);

        if (info.ver != 0) {
            initialValues.put(ProcessInfoColumns.VER, info.ver);
        }
        if (info.category != 0) {
            initialValues.put(ProcessInfoColumns.CATEGORY, info.category);
        }
        if (info.description != null) {
            initialValues.put(ProcessInfoColumns.DESCRIPTION, info.description);
        }
        if (info.area != null) {
            initialValues.put(ProcessInfoColumns.AREA, info.area);
        }
        if (info.searchKey != null) {
            initialValues.put(ProcessInfoColumns.SEARCH_KEY, info.searchKey);
        }
        if (info.icon != null) {
            initialValues.put(ProcessInfoColumns.ICON, info.icon);
        }
        int res = db.update(ProcessInfoColumns.TB_NAME, initialValues, ProcessInfoColumns.ID + "=" + info.id, null);
        return res;

    }

    public int deleteProcessInfo(SQLiteDatabase db, int id) {
        // Returns how many entries were removed, so 0 means none had that id.
        int res = db.delete(ProcessInfoColumns.TB_NAME, ProcessInfoColumns.ID + "=" + id, null);
        return res;
    }

    /**
     * Loads every entry directly under parentId with the PROJECTS column order, so
     * getProcessInfoByCursor's positional reads line up. The list is then sorted in memory, after
     * the cursor is closed, by comparing PinyinUtils.toPinYin of each name while ignoring case.
     */
    public List<ProcessInfoBean> getProcessInfoList(int parentId) {
        List<ProcessInfoBean> list = new ArrayList<ProcessInfoBean>();

        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(ProcessInfoColumns.TB_NAME, PROJECTS, ProcessInfoColumns.PARENTID + " = ?", new String[]{parentId + ""},
                    null, null, null);
            while (c.moveToNext()) {
                ProcessInfoBean bean = getProcessInfoByCursor(c);
                if (bean != null) {
                    list.add(bean);
                }
            }

        } finally {

            if (c != null) {
                c.close();
            }
        }

        Collections.sort(list, new Comparator<ProcessInfoBean>() {

            @Override
            public int compare(ProcessInfoBean lhs, ProcessInfoBean rhs) {
                String str1 = PinyinUtils.toPinYin(lhs.name);
                String str2 = PinyinUtils.toPinYin(rhs.name);
                return str1.compareToIgnoreCase(str2);
            }
        });
        return list;
    }

    public ProcessInfoBean getProcessInfo(int id) {
        ProcessInfoBean bean = null;
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor c = null;
        try {
            // Any query mapped through getProcessInfoByCursor must use PROJECTS, as here; only the
            // first matching row is used.
            c = db.query(ProcessInfoColumns.TB_NAME, PROJECTS, ProcessInfoColumns.ID + " = ?", new String[]{id + ""}, null, null,
                    null);
            Log.d("wyh", "count ==" + c.getCount());
            if (c.moveToFirst()) {
                bean = getProcessInfoByCursor(c);
            }
        } finally {

            if (c != null) {
                c.close();
            }
        }

        return bean;
    }

    /**
     * Finds entries with node type 1 whose description or name contains the keyword, or whose
     * search key holds it as a comma-delimited item. When a city is given, the area must be that
     * city or the empty string. Results come back ordered by area. An empty list means nothing
     * matched, and null means the query threw.
     */
    public List<ProcessInfoBean> searchProcessInfo(String city, String keyword) {
        List<ProcessInfoBean> list = null;
        Cursor tCursor = null;
        // Backslash is doubled first so the backslashes added for _ and % are not doubled again.
        // For example, "a_b" becomes "a\_b", which with escape '\' matches a literal underscore. A
        // null keyword throws here, before the try.
        String escapedKeyword = keyword.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%");
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        try {
            // keyword and city are passed as bound arguments
            List<String> args = new ArrayList<String>();
            String where = ProcessInfoColumns.DESCRIPTION + " like ? escape '\\'" + " or " + ProcessInfoColumns.NAME +
                    " like ? escape '\\'" + " or " + ProcessInfoColumns.SEARCH_KEY + " like ? escape '\\'";
            args.add("%" + escapedKeyword + "%");
            args.add("%" + escapedKeyword + "%");
            // For search_key the keyword must sit between two commas. For example, ",tax,fee,"
            // matches "fee", but ",taxfee," and a bare "fee" do not.
            args.add("%," + escapedKeyword + ",%");

            where = "(" + where + ") and " + ProcessInfoColumns.NODETYPE + "=1";
            // With a city, "area in (?, '')" keeps entries for that city and entries whose area is
            // the empty string. A null or empty city leaves area unfiltered.
            if (city != null && !city.isEmpty()) {
                where = "(" + where + ") and " + ProcessInfoColumns.AREA + " in (?,'' )";
                args.add(city);
            }
            // The first argument asks for distinct rows. The eighth argument is orderBy, so rows
            // sort by area, and an empty area sorts before any named one.
            tCursor = db.query(true, ProcessInfoColumns.TB_NAME, PROJECTS, where, args.toArray(new String[args.size()]), null, null,
                    ProcessInfoColumns.AREA, null);
            list = new ArrayList<ProcessInfoBean>();
            while (tCursor.moveToNext()) {
                ProcessInfoBean bean = getProcessInfoByCursor(tCursor);
                if (bean != null) {
                    list.add(bean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            try {
                if (tCursor != null) {
                    tCursor.close();
                }
            } catch (Exception e) {
            }

        }
        return list;
    }


    /**
     * Reads by position, so the cursor must follow PROJECTS order. It always returns a new bean
     * and never null.
     */
    public static ProcessInfoBean getProcessInfoByCursor(Cursor cursor) {
        ProcessInfoBean bean = new ProcessInfoBean();
        int id = cursor.getInt(0);
        String name = cursor.getString(1);
        int parentId = cursor.getInt(2);
        int nodeType = cursor.getInt(3);
        long ver = cursor.getLong(4);
        String searchKey = cursor.getString(5);
        String icon = cursor.getString(6);
        int category = cursor.getInt(7);
        String desc = cursor.getString(8);
        String area = cursor.getString(9);
        bean.setId(id);

        bean.setNodeType(nodeType);
        bean.setParentId(parentId);
        bean.setName(name);
        bean.setKeywords(searchKey);
        bean.setVer(ver);
        bean.setIcon(icon);
        bean.setCategory(category);
        bean.setDescription(desc);
        bean.setArea(area);

        return bean;
    }


    /**
     * Returns the names of all entries whose parent id is 1. They are sorted by comparing
     * PinyinUtils.toPinYin output while ignoring case.
     */
    public List<String> getProcessCity() {
        List<String> list = new ArrayList<>();
        SQLiteDatabase db = sqliteHelper.getReadableDatabase();
        Cursor c = null;
        try {
            c = db.query(ProcessInfoColumns.TB_NAME, new String[]{ProcessInfoColumns.NAME}, ProcessInfoColumns.PARENTID + " = 1",
                    null, null, null, null);
            while (c.moveToNext()) {
                String city = c.getString(0);
                list.add(city);
            }

            Collections.sort(list, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    String str1 = PinyinUtils.toPinYin(lhs);
                    String str2 = PinyinUtils.toPinYin(rhs);
                    return str1.compareToIgnoreCase(str2);
                }
            });
        } finally {

            if (c != null) {
                c.close();
            }
        }

        return list;
    }

    /**
     * Returns the id of the first entry whose name equals city. For the select_all string, or when
     * no entry matches, it returns 1, the parent id whose children getProcessCity lists. A null
     * city throws, because equals is called on it.
     */
    public int getCategoryIdByCity(String city) {
        int defaultId = 1;
        String all = GoFormApplication.getInst().getString(R.string.select_all);
        if(city.equals(all) == false) {
            SQLiteDatabase db = sqliteHelper.getReadableDatabase();
            Cursor c = null;
            try {
                c = db.query(ProcessInfoColumns.TB_NAME, new String[]{ProcessInfoColumns.ID}, ProcessInfoColumns.NAME + "=?", new
                        String[]{city}, null, null, null);
                if (c != null && c.moveToFirst()) {
                    return c.getInt(0);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return defaultId;
    }

    /**
     * Wraps a step id in separators, so 7 gives "|7|". Wrapping on both sides keeps 1 from
     * matching inside "|12|" when checked as a substring.
     */
    public static String getSeparatedStepId(int stepId) {
        return sStepIdSeparator + stepId + sStepIdSeparator;
    }

    /**
     * The same separator is used by getSeparatedStepId and by the prefix check in
     * getProcessCompletedStepId.
     */
    public static final String sStepIdSeparator = "|";

    /**
     * 流程信息
     */
    public interface ProcessInfoColumns {
        String TB_NAME = "process_info_tb";

        String ID = "_id";

        String NAME = "name";

        String PARENTID = "parent_id";

        String NODETYPE = "node_type";

        String VER = "ver";

        String SEARCH_KEY = "search_key";

        String ICON = "icon";

        String CATEGORY = "category";

        String DESCRIPTION = "description";

        String AREA = "area";
    }

    /**
     * 流程详情
     */
    public interface ProcessInfoDetailColumns {
        String TB_NAME = "process_info_detail_tb";
        String _ID = "id";
        String COLUMN_PID = "pid";
        String COLUMN_VERSION = "version";
        String COLUMN_PNAME = "pname";
        String COLUMN_CONTENT = "content";
        String COLUMN_COMPLETED_SID = "completed_sid";
    }

    public interface ProcessSiteGroupColumns {
        /**
         * Site-group rows keyed by group id. Their sites column holds a JSON array of addresses.
         */
        String TB_NAME = "process_site_gorup_tb";
        String _ID = "id";
        String COLUMN_SITE_LIST = "sites";
    }
}
