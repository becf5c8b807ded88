/*
 * Loads sample data from the app's assets and turns it into beans: JSON text files, named by a
 * prefix plus an id, are read by readTestJSON and parsed into process, service hall and table
 * objects. Icon names are remapped through two properties files, each loaded once into a static
 * cache that later calls reuse. The remaining methods return a fixed search list or fire user save
 * and user info requests whose callbacks do nothing.
 */
package com.garrilor.goform.test;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.ProcessAddress;
import com.garrilor.goform.bean.ProcessHallArea;
import com.garrilor.goform.bean.ProcessInfoBean;
import com.garrilor.goform.bean.TableInfoBean;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.GetUserInfoAPI;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Test {

    /**
     * Asset file names are built as prefix plus id plus ".txt"; for process id 12 this prefix
     * gives "process_app_conditions_12.txt".
     */
    public static final String PROCESS_APPLICATION_REQ = "process_app_conditions_";

    public static final String PROCESS_SERVICE_HALL = "process_servicehall_";
    
    public static final String PROCESS_STEMP = "process_stemp_";
    
    /**
     * Empty or null input yields null. Otherwise a value starting with "http" is cut to its last
     * path segment, so one ending in /a/b.png looks up key "b.png" in icons/icons.properties; a
     * mapped value replaces the icon, and an unmapped name returns the input unchanged.
     */
    public static String getHotTableIcon(String icon){
        if(TextUtils.isEmpty(icon)){
            icon = null;
        }else{
            Properties pro = readHotTablesIcons();
            String name = null;
            if(icon.startsWith("http")){
                Uri uri = Uri.parse(icon);
                name = uri.getLastPathSegment();
            }else{
                name = icon;
            }
            // Trimming before the lookup lets a name with surrounding spaces still match its key;
            // getProcessIcon skips this step.
            name = name.trim();
            name = pro.getProperty(name);
            if(name!=null){
                icon = name;
            }
        }
        return icon;
    }
    
    /**
     * Same lookup against materials/icons.properties, but null and empty input are returned as
     * they came, and the name is not trimmed.
     */
    public static String getProcessIcon(String icon){
        if(!TextUtils.isEmpty(icon)){
            Properties pro = readProcessIcons();
            String name = null;
            if(icon.startsWith("http")){
                Uri uri = Uri.parse(icon);
                name = uri.getLastPathSegment();
            }else{
                name = icon;
            }
            name = pro.getProperty(name);
            if(name!=null){
                icon = name;
            }
        }
        return icon;
    }
    
    /**
     * Reads the step file for the process, takes its "data" object and hands it to
     * ProcessInfoBean.parseJSON; invalid JSON text leaves the result null.
     */
    public static ProcessInfoBean getProcessStemp(int processId){
        String json = readTestJSON(PROCESS_STEMP+processId+".txt");
        ProcessInfoBean process =null;
        try {
            JSONObject obj = new JSONObject(json);
            obj = obj.optJSONObject("data");
            process = ProcessInfoBean.parseJSON(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return process;
    }
    
    public static String getApplicationReq(int processId){
        String json = readTestJSON(PROCESS_APPLICATION_REQ+processId+".txt");
        String value = "";
        try {
            JSONObject obj = new JSONObject(json);
            // optString returns an empty string when "data" is missing, the same value returned
            // when parsing fails.
            value = obj.optString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Returns the "data" array serialized back to text, or null when the text is not valid JSON or
     * "data" is not an array.
     */
    public static String getServiceHallJSON(int siteGroupId){
        String json = readTestJSON(PROCESS_SERVICE_HALL+siteGroupId+".txt");
        String value = null;
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.optJSONArray("data");
            if(array!=null){
                value = array.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    
    /**
     * Groups the hall addresses by their "area" field. The map finds an existing group, while the
     * list keeps groups in first-seen order: areas A, B, A give [A with two halls, B with one]. A
     * missing area reads as an empty string, so all such halls share one group.
     */
    public static List<ProcessHallArea> getServiceHall(int siteGroupId){
        List<ProcessHallArea> halls = new ArrayList<ProcessHallArea>();
        HashMap<String, ProcessHallArea> areas = new HashMap<String, ProcessHallArea>();
        String json = readTestJSON(PROCESS_SERVICE_HALL+siteGroupId+".txt");
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.optJSONArray("data");
            if(array!=null){
                for(int i=0;i<array.length(); i++){
                    JSONObject addrObj = array.getJSONObject(i);
                    // Each hall is bound with fastjson from the element's text, not through a
                    // JSONObject constructor; getJSONObject throws on a non-object element, which
                    // ends the loop and returns the groups built so far.
                    ProcessAddress processAddress = JSON.parseObject(addrObj.toString(), ProcessAddress.class);
                    String key = addrObj.optString("area");
                    ProcessHallArea hallArea = areas.get(key);
                    if(hallArea == null){
                        hallArea = new ProcessHallArea();
                        hallArea.setName(key);
                        areas.put(key, hallArea);
                        halls.add(hallArea);
                    }
                    hallArea.addHall(processAddress);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return halls;
    }
    
    /**
     * Fixed list of six search strings, returned as a new list on each call.
     */
    public static List<String> getSearchList(){
        List<String> list = new ArrayList<String>();
        list.add("因公普通护照");
        list.add("签发普通护照-已满十六周岁北京居民");
        list.add("签发普通护照-未满十六周岁北京居民");
        list.add("边境管理区通行证核发");
        list.add("签发《中华人民共和国出入境通行证》");
        list.add("办理《境外个人在境内居留状况证明》 - 港澳居民");
        return list;
    }
    
    /**
     * Builds one ProcessInfoBean per "data" element; optJSONObject gives null for a non-object
     * element and that null is passed to the constructor.
     */
    public static List<ProcessInfoBean> getHotProcess() {
        List<ProcessInfoBean> processList = new ArrayList<ProcessInfoBean>();
        String json = readTestJSON("process_hotlist.txt");
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.optJSONArray("data");
            if(array!=null){
                for(int i=0;i<array.length(); i++){
                    JSONObject processObj = array.optJSONObject(i);
                    ProcessInfoBean process = new ProcessInfoBean(processObj);
                    processList.add(process);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return processList;
    }

    /**
     * Cache for icons/icons.properties; null until the first readHotTablesIcons call.
     */
    static Properties sHotProperties;
    
    public static Properties readHotTablesIcons(){
        if(sHotProperties!=null){
            return sHotProperties;
        }
        // The cache is set before loading, so after an IOException the empty Properties stays
        // cached and later calls do not read the asset again.
        sHotProperties = new Properties();
        try{
            InputStream in =  GoFormApplication.getInst().getAssets().open("icons/icons.properties");
            sHotProperties.load(in);
            in.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return sHotProperties;
    }
    
    static Properties sProcessProperties;
    
    private static Properties readProcessIcons(){
        if(sProcessProperties!=null){
            return sProcessProperties;
        }
        sProcessProperties = new Properties();
        try{
            InputStream in =  GoFormApplication.getInst().getAssets().open("materials/icons.properties");
            sProcessProperties.load(in);
            in.close();
        }catch(IOException e){
            e.printStackTrace();
        }
        return sProcessProperties;
    }
    
    /**
     * Same pattern as getHotProcess, building one TableInfoBean per element of "data" in
     * table_hotlist.txt.
     */
    public static List<TableInfoBean> getHotTables() {
        List<TableInfoBean> tableList = new ArrayList<TableInfoBean>();
        String json = readTestJSON("table_hotlist.txt");
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.optJSONArray("data");
            if(array!=null){
                for(int i=0;i<array.length(); i++){
                    JSONObject tableObj = array.optJSONObject(i);
                    TableInfoBean table = new TableInfoBean(tableObj);
                    tableList.add(table);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tableList;
    }

    /**
     * Reads the asset line by line and joins the lines with no separator, so line breaks are
     * dropped; on an IO error it returns whatever was read, or an empty string.
     */
    public static String readAssetJSON(String filename) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream in = GoFormApplication.getInst().getAssets().open(filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while((line = br.readLine())!=null){
                sb.append(line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Reads like readAssetJSON, then keeps only the span from the first "{" to the last "}" when
     * the text does not already start and end with them.
     */
    public static String readTestJSON(String filename) {
        StringBuffer sb = new StringBuffer();
        try {
            InputStream in = GoFormApplication.getInst().getAssets().open(filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String line = null;
            while((line = br.readLine())!=null){
                sb.append(line);
            }
            br.close();
            // Cut away anything around the outermost JSON object
            int first = sb.indexOf("{");
            int last = sb.lastIndexOf("}");
            // Example: for var x = {"a":1}; first is 8, last is 14 and the length is 16, so the
            // substring from 8 to 15 returns {"a":1}.
            if(first!=0 ||last!=sb.length()-1){
                return sb.substring(first, last+1);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
    
    /**
     * Saves two fixed user fields through UserBasicDataUtils; both callbacks are empty, so success
     * and failure are ignored.
     */
    public static void TestSaveUser(){
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("hukouAddress", "某省某市示例街");
        maps.put("passwd", "123456");
        UserBasicDataUtils.getInstance().saveUserBasic(maps, new UserBasicDataUtils.Callback() {
            
            @Override
            public void onSuccess(UserBean user) {
                
            }
            
            @Override
            public void onFailed() {
                
            }
        });
    }
    
    /**
     * Requests user info for the logged-in user's phone only when someone is logged in; the empty
     * callback discards the response.
     */
    public static void getUser(){
        UserBean user = GoFormApplication.getInst().getLoginUser();
        if(user!=null){
            GetUserInfoAPI query = new GetUserInfoAPI(user.getPhone());
            query.setCallback(new BasicResponse.APIFinishCallback() {
                
                @Override
                public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                }
            });
            APIClient.execute(query);
        }
    }
    
}
