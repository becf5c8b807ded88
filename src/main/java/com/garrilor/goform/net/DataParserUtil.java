/*
 * Builds cache-folder paths for table nodes by walking their parent chain in TableInfoDB. Also
 * parses server JSON into TableInfoBean lists, a VersionBean or plain strings. The path builders
 * join ancestor names with "/" under basePath or CACHE_FILL_FORM_PATH. The parsers swallow errors
 * and return null or an empty string instead.
 */
package com.garrilor.goform.net;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.Constants;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bean.VersionBean;
import com.garrilor.goform.db.TableInfoDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* 解析json数据工具类
*/
public class DataParserUtil {
	
	public final static String basePath = Constants.CACHE_FILE_PATH;
	
	 /**
	  * The path holds ancestor names, not bean.name, unless bean is a root or its first parent is
	  * missing. Example: if C's parent is B and B's parent is A with parentId 0, the loop collects
	  * "B", then "A/B", and stops at A, giving basePath/A/B.
	  */
	 public static String buildTableInfoBeanPath(TableInfoDB db , TableInfoBean bean){	
		int parentId = bean.parentId;
		if(parentId !=0){
			String parentPath = null;
			TableInfoBean parentBean = bean;
			
			while (true) {
				TableInfoBean parent = db.getTableInfo(parentBean.parentId);
				// A missing ancestor ends the walk with the names gathered so far, or with bean's
				// own name if none were gathered.
				if(parent == null){
					//查询结果为空但是路径还是需要加上
					if (parentPath != null) {
						return basePath + "/"+ parentPath;
					}else{
						return basePath + "/"+ bean.name;
					}
				}else{
					parentBean = parent;
				}
				if(parentPath == null){
					parentPath = parentBean.name;
				} else{
					parentPath = parentBean.name + "/"+ parentPath;
				}
				if(parentBean.parentId == 0){
					break;
				}
			} 
			return basePath + "/"+ parentPath;
		}else{
			return basePath + "/" + bean.name;
		}
		
	}
	
	 /**
	  * Walks with db.getParentInfo on each node's id instead of getTableInfo on its parentId, and
	  * joins ancestor names under CACHE_FILL_FORM_PATH. A root bean uses its own name.
	  */
	 public static String buildTableInfoBeanFillFormPath(TableInfoDB db , TableInfoBean bean){
			int parentId = bean.parentId;
			if(parentId !=0){
				String parentPath = null;
				TableInfoBean parentBean = bean;
				
				while (true) {
					parentBean = db.getParentInfo(parentBean.id);
					if(parentPath == null){
						parentPath = parentBean.name;
					} else{
						parentPath = parentBean.name + "/"+ parentPath;
					}
					if(parentBean.parentId == 0){
						break;
					}
				} 
				return Constants.CACHE_FILL_FORM_PATH +"/" + parentPath;
			}else{
				return Constants.CACHE_FILL_FORM_PATH + "/" + bean.name;
			}
			
	}
	 
	 /**
	  * Returns "" if the text is not JSON or has no "ver".
	  */
	 public static String parserInitDataVer(String json) {
	   String ver=""; 
	     try {
        	 JSONObject jsonObject=new JSONObject(json);
        	 ver=jsonObject.getString("ver");
         } catch (Exception e) {
         }
       return ver;
       
     }
	/**
	 * 返回全部元数据
	 * @param json
	 * @return
	 */
	public static List<TableInfoBean> parserInitTableInfoBean( String json){
		// If any item lacks a required field, the whole result becomes null rather than a partial
		// list.
		List<TableInfoBean> list = null;
        try {
        	list = new ArrayList<TableInfoBean>();
        	JSONObject jsonObject=new JSONObject(json);
             JSONArray jsonArray=jsonObject.getJSONArray("data");
             for(int i=0;i<jsonArray.length();i++){
            	 TableInfoBean tableInfoBean=new TableInfoBean();
            	 JSONObject item=jsonArray.getJSONObject(i);                 	 
            	 tableInfoBean.setName(item.getString("name"));
            	 tableInfoBean.setFileName(item.getString("fileName"));
            	 int id=item.getInt("id");
            	 tableInfoBean.setId(id);
       	         tableInfoBean.setParentId(item.getInt("parentId"));	
                 tableInfoBean.setNodeType(item.getInt("nodeType"));
                 tableInfoBean.setArea(item.getString("area"));
                 
                 // Keywords are optional, and a missing key is ignored. Example: " a,b " is
                 // trimmed to "a,b" and then wrapped to ",a,b,", so every keyword sits between
                 // commas.
                 try{//增加关键字搜索
	                 String searchkey = item.getString("keywords");
	                 if(searchkey != null && !searchkey.isEmpty()){
	                	 searchkey = searchkey.trim();
	                	 if(!searchkey.startsWith(","))
	                		 searchkey = "," + searchkey;
	                	 if(!searchkey.endsWith(","))
	                		 searchkey = searchkey + ",";
	                	 tableInfoBean.setKeywords(searchkey);
	                 }
                 } catch (Exception ee){    
				 } 
                 
                 list.add(tableInfoBean);
            }
         } 
        catch (Exception e) {
        	 e.printStackTrace();
        	 list = null;//json解析错误则返回null
        }
		return list;
	} 
	
	/**
	 * 返回TableInfoBean数据
	 * @param jsonObject
	 * @return
	 */
	public static List<TableInfoBean> getTableInfoBean(JSONObject jsonObject){
		List<TableInfoBean> list = null;
        try {
        	// Reads data.data as text and parses it with fastjson into beans. Returns null on
        	// failure.
        	String data = jsonObject.getJSONObject("data").getString("data");
        	list = JSON.parseArray(data, TableInfoBean.class);
         } catch (Exception e) {
        	 e.printStackTrace();
         } 
		return list;
	} 
	
	/**
	 * 返回版本数据
	 * @param jsonObject
	 * @return
	 */
	public static VersionBean getTableVerBean(JSONObject jsonObject){
		VersionBean bean = null;
        try {
        	// Maps the "data" text onto VersionBean. Returns null on failure.
        	String data = jsonObject.getString("data");
        	bean = JSON.parseObject(data, VersionBean.class);
         } catch (Exception e) {
        	 e.printStackTrace();
         } 
		return bean;
	} 
	
	/**
	 * 返回文件路径
	 * @param jsonObject
	 * @return
	 */
	public static String getTableFilePath(JSONObject jsonObject){
		String filePath = "";
        try {
        	// Stays "" if "data" is absent.
        	filePath = jsonObject.getString("data");
         } catch (Exception e) {
        	 e.printStackTrace();
         } 
		return filePath;
	} 
	
}
