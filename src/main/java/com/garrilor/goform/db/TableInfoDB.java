/*
 * Stores and reads the rows of one SQLite table, file_contents_tb, whose rows form a tree of
 * folder and data-table nodes linked through parent_id. Every read uses the PROJECTS column order
 * and turns each row into a bean with getTableInfoByCursor, which reads columns by position, so
 * the two must stay in step. Writes come in single-row and list forms. The single forms that take
 * a SQLiteDatabase let a caller run them inside its own transaction. Lookups cover keyword search,
 * fetching by id, parent, children and root, and fetching a comma-separated id list in the given
 * order.
 */
package com.garrilor.goform.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.common.GoLog;
import com.garrilor.goform.common.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class TableInfoDB {
	
	public static final String SOFTVER = "1.0.0";
	public static final String TB_NAME_TABLE_CONTENTS = "file_contents_tb";
	
	/**
	 * Shared helper taken from a process-wide singleton, so every TableInfoDB instance works on
	 * the same database; each method opens a readable or writable handle from it as needed.
	 */
	GoformSQLiteOpenHelper mDb;
	
	
	public TableInfoDB(Context context) 
	{
		mDb = GoformSQLiteOpenHelper.getInst();
	}
	
	public GoformSQLiteOpenHelper getGoformSQLiteOpenHelper()
	{
		return mDb;
	}
	
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String SAMPLENAME = "sample_name";
	public static final String FILENAME = "file_name"; //文件名
	public static final String PARENTID = "parent_id"; //父节点
	public static final String URL = "url";
	public static final String NODETYPE = "node_type";// 1 数据表
	public static final String VER = "ver";
	/**
	 * searchTableInfo matches this column with the pattern "%,key,%", so a keyword hits only a
	 * whole comma-delimited entry: "tax" matches ",vat,tax," but not ",taxes,".
	 */
	public static final String SEARCH_KEY = "search_key";
	public static final String ICON = "icon";
	public static final String TIPS = "tips";
	public static final String CATEGORY = "category";
	public static final String DESCRIPTION = "description";
	/**
	 * searchTableInfo keeps rows whose area equals the requested city or is the empty string, and
	 * orders its results by this column.
	 */
	public static final String AREA = "area";
	 

	/**
	 * Column positions here are the contract with getTableInfoByCursor, which reads by index; TIPS
	 * sits at 9 and ICON at 10, the reverse of their declaration order. A new column must be
	 * appended here and read at the matching index.
	 */
	public static String PROJECTS[] = new String[] 
	{ID,NAME,SAMPLENAME,FILENAME,PARENTID,URL,NODETYPE,VER,SEARCH_KEY,TIPS,ICON,CATEGORY,DESCRIPTION,AREA};
	/**
	 * Reads the row the cursor is already on and does not move it; the caller must position the
	 * cursor on a valid row of a query that used PROJECTS.
	 */
	public static TableInfoBean getTableInfoByCursor(Cursor csr)
	{
		TableInfoBean tb = new TableInfoBean();
		int _id = csr.getInt(0);
		String name = csr.getString(1);
		
		String samplename = csr.getString(2);
		String fileName = csr.getString(3);
		int parentId = csr.getInt(4);		
		String url = csr.getString(5);
		int nodeType = csr.getInt(6);
		long ver = csr.getLong(7);
		String searchKey = csr.getString(8);
		String tips = csr.getString(9);
		String icon = csr.getString(10);
		int category = csr.getInt(11);
		String desc = csr.getString(12);
		String area = csr.getString(13);
        tb.setFileName(fileName);
		tb.setSampleName(samplename);
		tb.setId(_id);
		tb.setNodeType(nodeType);
		tb.setParentId(parentId);
		tb.setName(name);
		tb.setUrl(url);
		tb.setTips(tips);
		// The search_key column is stored through setKeywords.
		tb.setKeywords(searchKey);
		tb.setVer(ver);
		tb.setIcon(icon);
		tb.setCategory(category);
		tb.setDescription(desc);
		tb.setArea(area);
		return tb;
	}
	
	/**
	 * Returns an empty list when nothing matches and null when the query throws. A null key throws
	 * at the first replace, before the try, so the caller receives the exception instead of a null
	 * result.
	 */
	public List<TableInfoBean> searchTableInfo(String city, String key, boolean isTableOnly)
	{
		// Escapes LIKE wildcards so the key matches literally: "50%_a" becomes "50\%\_a".
		// Backslashes are doubled first, otherwise the backslashes added for _ and % would be
		// doubled as well.
		String newKey = key.replace("\\", "\\\\").replace("_", "\\_").replace("%", "\\%");

		SQLiteDatabase db = mDb.getReadableDatabase();
		Cursor tCursor = null;
		
        
		try 
		{
			// keyword and city are bound as arguments, not concatenated into the SQL
			String like = "%" + newKey + "%";
			String keyLike = "%," + newKey + ",%";
			String where = "name like ? escape '\\' or file_name like ? escape '\\' " +
					"or search_key like ? escape '\\' or description like ? escape '\\' ";
			String[] args = new String[] { like, like, keyLike, like };
			// The parentheses are needed because AND binds tighter than OR; without them
			// node_type=1 would constrain only the last LIKE.
			if (isTableOnly) where = "(" + where + ") and node_type=1";
			if (city != null && !city.isEmpty())
			{
				where = "(" + where + ") and area in (?,'' )" ;
				args = new String[] { like, like, keyLike, like, city };
			}
            GoLog.d(where);
			// Distinct rows, ordered by area, so rows with an empty area sort ahead of the
			// city-specific ones.
			tCursor = db.query(true, TB_NAME_TABLE_CONTENTS, PROJECTS, where, args, null, null, "area", null);
			List<TableInfoBean> list = new ArrayList<TableInfoBean>();
			// On an empty result isAfterLast is already true, so the loop body never runs.
			tCursor.moveToFirst();
			while (tCursor.isAfterLast() == false) {
				TableInfoBean bean = getTableInfoByCursor(tCursor);
				list.add(bean);
				tCursor.moveToNext();
			}
			return list;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		finally 
		{
			try 
			{
				if (tCursor != null)
				{
					tCursor.close();
				}
			} 
			catch (Exception e2) {}
		}
	}
	
	
	/**
	 * 根据数据表ID查询数据表详情
	 */
	public TableInfoBean getTableInfo(int _id) 
	{
		SQLiteDatabase db = mDb.getReadableDatabase();
		Cursor tCursor = null;
		try 
		{
			// Returns the matching row as a bean, or null when no row has this id or the query
			// throws.
			tCursor = db.query(TB_NAME_TABLE_CONTENTS, PROJECTS, ID + "=?",
					new String[] { "" + _id }, null, null, null);
			TableInfoBean bean = null;
			tCursor.moveToFirst();
			if (tCursor.isAfterLast() == false)
			{
				 bean = getTableInfoByCursor(tCursor);
			} 
			return bean;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		} 
		finally 
		{
			try 
			{
				if (tCursor != null) 
				{
					tCursor.close();
				}
			} 
			catch (Exception e2) {}
		}
	}
	
	
	/**
	 * Unlike getTableInfo, a failing query is not caught here and propagates to the caller.
	 */
	public boolean hasTableInfo(int _id)
	{
		SQLiteDatabase db = mDb.getReadableDatabase();
		Cursor c = null;

		try
		{
			c = db.query(TB_NAME_TABLE_CONTENTS, PROJECTS,
					ID + "=?", new String[] { "" + _id }, null, null, null);
			if(c==null)
				return false;
            if(c.getCount()>0)
                return true;
            else
                return false;

		}
		finally 
		{
			if(c!=null) c.close();
		}
	}
	
    public int updateTableInfo(TableInfoBean tableInfo)
    {
    	SQLiteDatabase db = mDb.getWritableDatabase();
        return updateTableInfo(db,tableInfo);
    }
    
    /**
     * Unforced, the WHERE clause also requires sample_name to be null, so an existing value is
     * kept. The result is the number of rows changed: 0 when the row is missing or, unforced,
     * already has a sample name.
     */
    public int updateTableSampleName(int id,String sampleName,boolean isForceUpdate)
    {
    	SQLiteDatabase db = mDb.getWritableDatabase();
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(SAMPLENAME, sampleName);
    	int res;
    	if (isForceUpdate)
    	{
    		res = db.update(TB_NAME_TABLE_CONTENTS, initialValues,
    				ID + "=" + id, null);
    	}
    	else
    	{
    		res = db.update(TB_NAME_TABLE_CONTENTS, initialValues,
    				ID + "=" + id + " and " + SAMPLENAME + " is null" , null);
    	}
        Log.d("updateTableSampleName", "sampleName=" + sampleName + ";res=" + res);
        return res;
    }
    
    /**
     * Same rule as updateTableSampleName, applied to the tips column.
     */
    public int updateTableTips(int id,String tips,boolean isForceUpdate)
    {
    	SQLiteDatabase db = mDb.getWritableDatabase();
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(TIPS, tips);
    	int res;
    	if (isForceUpdate)
    	{
    		res = db.update(TB_NAME_TABLE_CONTENTS, initialValues,
    				ID + "=" + id, null);
    	}
    	else
    	{
    		res = db.update(TB_NAME_TABLE_CONTENTS, initialValues,
    				ID + "=" + id + " and " + TIPS + " is null" , null);
    	}
        return res;
    }
    
	/**
	 * Partial update: null strings, an empty sample name, a zero ver and a zero category are left
	 * out, so those columns keep their stored values. id, parent_id and node_type are always
	 * written, so a zero in the bean overwrites the stored value.
	 */
	public int updateTableInfo(SQLiteDatabase db, TableInfoBean tableInfo)
	{
		ContentValues initialValues = new ContentValues();
        Log.d("updateTableInfo", "tableInfo:" + tableInfo.toString());

		if(tableInfo.name!=null)
		    initialValues.put(NAME, tableInfo.name);
		
		if(tableInfo.sampleName!=null&&!tableInfo.sampleName.isEmpty())
		    initialValues.put(SAMPLENAME, tableInfo.sampleName);
		
		// Writing _id with the same value the WHERE clause selects leaves the row key unchanged.
		initialValues.put(ID, tableInfo.id);
		
		if(tableInfo.fileName!=null)
		    initialValues.put(FILENAME, tableInfo.fileName);
		
		initialValues.put(PARENTID, tableInfo.parentId);
		
		initialValues.put(NODETYPE, tableInfo.nodeType);
		
		
		if(tableInfo.url!=null)
		    initialValues.put(URL, tableInfo.url);
		
		if(tableInfo.ver!=0)
		    initialValues.put(VER, tableInfo.ver);
		
		if(tableInfo.category!=0)
		    initialValues.put(CATEGORY, tableInfo.category);
		
		if(tableInfo.description!=null)
		    initialValues.put(DESCRIPTION, tableInfo.description);
		
		if(tableInfo.tips!=null)
			initialValues.put(TIPS, tableInfo.tips);
		
		if(tableInfo.searchKey!=null)
			initialValues.put(SEARCH_KEY, tableInfo.searchKey);
		
		if(tableInfo.icon!=null)
			initialValues.put(ICON, tableInfo.icon);

		if (tableInfo.area != null)
			initialValues.put(AREA, tableInfo.area);
		
		int res = db.update(TB_NAME_TABLE_CONTENTS, initialValues,
				ID + "=" + tableInfo.id, null);

		return res;
	}
	
	/**
	 * Unlike the single-row form, this writes every column, including nulls and zeros. res[i]
	 * holds the rows changed for list.get(i). An exception skips setTransactionSuccessful, so
	 * endTransaction rolls back the whole batch and the exception reaches the caller. A null list
	 * returns null.
	 */
	public int[] updateTableInfo(List<TableInfoBean> list)
	{
		int res[] = null;
		if (list != null) 
		{
			res = new int[list.size()];
			SQLiteDatabase db = mDb.getWritableDatabase();

			try { 
				db.beginTransaction();
				TableInfoBean tableInfo;
				ContentValues initialValues;
				for (int i = 0; i < list.size(); i++) 
				{
					initialValues = new ContentValues();
					tableInfo = list.get(i);
					
					initialValues.put(NAME, tableInfo.name);
					initialValues.put(SAMPLENAME, tableInfo.sampleName);
					initialValues.put(ID, tableInfo.id);
					
					initialValues.put(FILENAME, tableInfo.fileName);
					initialValues.put(PARENTID, tableInfo.parentId);
					
					
					initialValues.put(NODETYPE, tableInfo.nodeType);
					
					initialValues.put(URL, tableInfo.url);
					initialValues.put(VER, tableInfo.ver);
					initialValues.put(SEARCH_KEY, tableInfo.searchKey);
					
					initialValues.put(ICON, tableInfo.icon);
					initialValues.put(TIPS, tableInfo.tips);
					initialValues.put(CATEGORY, tableInfo.category);
					initialValues.put(DESCRIPTION, tableInfo.description);
					initialValues.put(AREA, tableInfo.area);


					res[i] = db.update(TB_NAME_TABLE_CONTENTS, initialValues,
							ID + "=" + tableInfo.id, null);
				}

				db.setTransactionSuccessful();
			} 
			finally 
			{
				db.endTransaction();
			}
		}
		return res;
	}
	
	public int insertTableInfo(TableInfoBean tableInfo)
	{
		return insertTableInfo(mDb.getWritableDatabase(), tableInfo);
	}
	
	/**
	 * Inserts every column, including an explicit _id taken from the bean.
	 */
	public int insertTableInfo(SQLiteDatabase db, TableInfoBean tableInfo)
	{
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(NAME, tableInfo.name);
		
		initialValues.put(SAMPLENAME, tableInfo.sampleName);
		
		initialValues.put(ID, tableInfo.id);
		
		
		initialValues.put(FILENAME, tableInfo.fileName);
		
		initialValues.put(PARENTID, tableInfo.parentId);
		
		initialValues.put(NODETYPE, tableInfo.nodeType);
		
		initialValues.put(URL, tableInfo.url);
		
		initialValues.put(VER, tableInfo.ver);
		
		
		initialValues.put(SEARCH_KEY, tableInfo.searchKey);
		
		initialValues.put(ICON, tableInfo.icon);
		
		initialValues.put(TIPS, tableInfo.tips);
		

		initialValues.put(CATEGORY, tableInfo.category);
		
	
		initialValues.put(DESCRIPTION, tableInfo.description);
		
		initialValues.put(AREA, tableInfo.area);
        
		// SQLiteDatabase.insert returns the new rowid, or -1 on failure; this collapses a success
		// such as rowid 42 to 1.
		return db.insert(TB_NAME_TABLE_CONTENTS, null, initialValues) == -1 ? -1 : 1;
	}
	
	/**
	 * Inserts in one transaction. An exception is printed and rolls back the whole batch because
	 * setTransactionSuccessful is skipped. The return value is list.size() when the batch is
	 * stored, and 0 when it is rolled back or the list is null.
	 */
	public int insertTableInfo(List<TableInfoBean> list)
	{
		int res = 0;

		if (list == null) 
		{
			res = 0;
		} 
		else 
		{
			SQLiteDatabase db = mDb.getWritableDatabase();

			try {
				db.beginTransaction();

				TableInfoBean tableInfo;
				ContentValues initialValues;
				for (int i = 0; i < list.size(); i++) 
				{
					initialValues = new ContentValues();
					tableInfo = list.get(i);
					
					initialValues.put(NAME, tableInfo.name);
					initialValues.put(SAMPLENAME, tableInfo.sampleName);
					initialValues.put(ID, tableInfo.id);
					
					
					initialValues.put(FILENAME, tableInfo.fileName);
					
					initialValues.put(PARENTID, tableInfo.parentId);
					
					initialValues.put(NODETYPE, tableInfo.nodeType);
					
					initialValues.put(URL, tableInfo.url);
					
					initialValues.put(VER, tableInfo.ver);
					
					initialValues.put(SEARCH_KEY, tableInfo.searchKey);
					
					initialValues.put(ICON, tableInfo.icon);
					

					initialValues.put(TIPS, tableInfo.tips);
					
				
					initialValues.put(CATEGORY, tableInfo.category);
					
				
					initialValues.put(DESCRIPTION, tableInfo.description);
					
					initialValues.put(AREA, tableInfo.area);
					
					// NAME is passed as the null-column hack argument of insert.
					db.insert(TB_NAME_TABLE_CONTENTS, NAME,
							initialValues);
				}

				db.setTransactionSuccessful();
				res = list.size();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally 
			{
				db.endTransaction();
			}

			Cursor cursor = db.query(TB_NAME_TABLE_CONTENTS, null, null, null,
					null, null, null);

			if (cursor != null)
			{
				cursor.close();
			}
		}

		return res;
	}
	
	/**
	 * Returns the number of rows deleted; passing the handle lets the delete join a caller's
	 * transaction.
	 */
	public int deleteTableInfo(SQLiteDatabase db, int id)
	{
		int res = db.delete(TB_NAME_TABLE_CONTENTS, ID + "=" + id, null);

		return res;
	}
	
	public int deleteTableInfo(int id)
	{
		SQLiteDatabase db = mDb.getWritableDatabase();
        return deleteTableInfo(db, id);
	}
	
	
	/**
	 * 查询根目录所属ID的下的目录及直属数据表信息
	 */
	public List<TableInfoBean> getRootInfo()
	{
		Cursor tCursor = null;
		SQLiteDatabase db = mDb.getReadableDatabase();

		try
		{
			tCursor = db.query(TB_NAME_TABLE_CONTENTS,PROJECTS,
					PARENTID + "=?", new String[] { "0" }, null, null, null);

			List<TableInfoBean> list = new ArrayList<TableInfoBean>();

			tCursor.moveToFirst();

			while(tCursor.isAfterLast() == false)
			{
				 TableInfoBean bean = getTableInfoByCursor(tCursor);
				 list.add(bean);
				 tCursor.moveToNext();
			}
			return list;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally 
		{
			try 
			{
				if (tCursor != null) 
				{
					tCursor.close();
				}
			}
			catch (Exception e2) {}
		}
	}
	
	
	/**
	 * 查询父容器信息
	 */
	public TableInfoBean getParentInfo(int _id)
	{
		SQLiteDatabase db = mDb.getReadableDatabase();

		Cursor tCursor = null;

		try 
		{
			tCursor = db.query(TB_NAME_TABLE_CONTENTS, new String[]{PARENTID},
					ID + "=" + _id, null, null, null, null);

			tCursor.moveToFirst();
			if (tCursor.isAfterLast() == false) 
			{
				int parentId = tCursor.getInt(tCursor.getColumnIndexOrThrow(PARENTID));
				TableInfoBean parent = getTableInfo(parentId);
				return parent;
			} 
			else 
			{
				return null;
			}
	
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		} 
		finally 
		{
			try
			{
				if (tCursor != null)
				{
					tCursor.close();
				}
			} 
			catch (Exception e2) {}
		}
	}
	
	/**
	 * 查询子容器信息
	 */
	public List<TableInfoBean> getChildrenInfo(int _id)
	{
		Cursor tCursor = null;
		SQLiteDatabase db = mDb.getReadableDatabase();
		List<TableInfoBean> list = new ArrayList<TableInfoBean>();
		try
		{
			tCursor = db.query(TB_NAME_TABLE_CONTENTS, PROJECTS,
					PARENTID + "=?", new String[] {  _id + "" }, null, null,null);

			tCursor.moveToFirst();

			while(tCursor.isAfterLast() == false)
			{
				TableInfoBean bean = getTableInfoByCursor(tCursor);
				list.add(bean);
				tCursor.moveToNext();
			}
			
			// The children are sorted in Java because SQL cannot order by pinyin. Each name is
			// converted to pinyin and compared case-insensitively, so Chinese and Latin names
			// interleave alphabetically.
			Collections.sort(list,new Comparator<TableInfoBean>() {
				@Override
				public int compare(TableInfoBean lhs, TableInfoBean rhs) {
					String lhsPinyin = PinyinUtils.toPinYin(lhs.name);
					String rhsPinyin= PinyinUtils.toPinYin(rhs.name);
					return lhsPinyin.compareToIgnoreCase(rhsPinyin);
				}

			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			try 
			{
				if (tCursor != null)
				{
					tCursor.close();
				}
			} 
			catch (Exception e2) {}
		}
		return list;
	}
	
	
	/**
	 * ids is a comma-separated list of integers such as "5,2,9". Null or empty input returns null
	 * rather than an empty list.
	 */
	@SuppressLint("UseSparseArrays")
	public List<TableInfoBean> getTableInfoByIds(String ids) {
		List<TableInfoBean> list = null;
		if (TextUtils.isEmpty(ids))
			return list;
		list = new ArrayList<TableInfoBean>();
		SQLiteDatabase db = mDb.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db
					.query(TB_NAME_TABLE_CONTENTS, PROJECTS, "_id in (" + ids+ ")", null, null, null, null);

			if (null != cursor) {
				HashMap<Integer, TableInfoBean> map = new HashMap<Integer, TableInfoBean>();
				// A fresh cursor sits before the first row, so moveToNext both advances and tests
				// for the end.
				while (cursor.moveToNext()) {
					TableInfoBean bean = getTableInfoByCursor(cursor);
					map.put(bean.id, bean);
				}
				// results are returned in the order of the given ids
				String[] idstr = ids.split(",");
				for (int i = 0; i < idstr.length; i++) 
				{
					String id = idstr[i];
				    TableInfoBean bean = map.get(Integer.valueOf(id));
		            if(bean!=null)
		            	list.add(bean);
				}
			}
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}

		}
		return list;
	}
	
    /**
     * Maps a city name to the _id of a row with that name. The localized "select all" text, or a
     * name with no matching row, yields 1; when several rows share the name, the first returned is
     * used.
     */
    public int getCategoryIdByCity(String city)
    {
    	String all = GoFormApplication.getInst().getString(R.string.select_all);
		if(city.equals(all))
			return 1;
    	
    	SQLiteDatabase db = mDb.getReadableDatabase();

		Cursor c = null;
		try {
                c = db
                        .query(TableInfoDB.TB_NAME_TABLE_CONTENTS, new String[]{"_id"}, "name=?", new String[]{city}, null, null, null);
	            if (c != null && c.moveToFirst()) 
					return c.getInt(0);
                
	    } finally {
	            if (c != null)
                c.close();
        }
        return 1;
    }
    
}
