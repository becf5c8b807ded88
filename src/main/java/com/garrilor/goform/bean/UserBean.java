/*
 * Stores a user's profile as a string map keyed by the KEY_ constants, so the named getters and
 * setters, the generic getValue and setValue, and the JSON conversion all share that one map.
 * parseJSON copies every key of the JSON object, including keys with no constant, and toJSON
 * writes the map back as a flat JSON object. Setting a value to null keeps the key with a null
 * entry instead of removing it.
 */
package com.garrilor.goform.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class UserBean implements Serializable{

	private static final long serialVersionUID = 10238858606222357L;

	// 用户类型
	public static final String KEY_TYPE = "type";
	// 用户uid
	public static final String KEY_UID = "uuid";
	// 用户注册名称+手机号
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_USERNAME = "userName";
	// 真实姓名
	public static final String KEY_NAME = "name";
	// 用户密码
	public static final String KEY_PASSWD = "passwd";
	public static final String KEY_NICK = "nickname";
	// 身份证号(用户ID)
	public static final String KEY_IDNO = "idNo";
	public static final String KEY_SEX = "sex";
	// 照片
	public static final String KEY_PHOTO = "photo_";
	// 证件照
	public static final String KEY_CERTIFICATE = "certificate_";
	//头像url
	public static final String KEY_HEADER_URL = "headerUrl";
	
	public static final String KEY_NATION = "nation"; // 民族
	public static final String KEY_OCCUPATION = "occupation";  // 职业
	public static final String KEY_BIRTHDAY = "birth";  // 出生日期
	public static final String KEY_HUKOU_ADDRESS = "hukouAddress"; // 户籍地址
	public static final String KEY_WORKING_ADDRESS = "workingAddress"; // 工作地址
	public static final String KEY_BIRTH_ADDRESS = "birthAddress"; // 出生地址
	public static final String KEY_EMAIL = "email"; // 邮件地址
	
	/**
	 * Holds every field; any key from the parsed JSON lands here, not only those with constants.
	 */
	private HashMap<String, String> values = new HashMap<String, String>();
	
	public UserBean(){
		
	}
	
	/**
	 * userName goes under KEY_MOBILE, not KEY_USERNAME, so getPhone returns it while getUserName
	 * stays null.
	 */
	public UserBean(String uid, String userName){
		this();
		
		setValue(KEY_UID, uid);
		setValue(KEY_MOBILE, userName);
	}
	
	public String getUserType(){
		return values.get(KEY_TYPE);
	}
	public void setUserType(String type){
		values.put(KEY_TYPE, type);
	}
	
	public String getUserName() {
		return values.get(KEY_USERNAME);
	}
	public void setUserName(String user) {
		values.put(KEY_USERNAME, user);
	}
	
	public String getPhone() {
		return values.get(KEY_MOBILE);
	}
	public void setPhone(String phone) {
		this.setValue(KEY_MOBILE, phone);
	}
	
	public String getUid(){
		return getValue(KEY_UID);
	}
	public void setUid(String uid){
		this.setValue(KEY_UID, uid);
	}
	
	public String getName() {
		return getValue(KEY_NAME);
	}
	public void setName(String name) {
		this.setValue(KEY_NAME, name);
	}
	
	public String getPassword() {
		return getValue(KEY_PASSWD);
	}
	public void setPassword(String password) {
		this.setValue(KEY_PASSWD, password);
	}
	
	public String getNick() {
		return getValue(KEY_NICK);
	}
	public void setNick(String nick) {
		this.setValue(KEY_NICK, nick);
	}
	
	/**
	 * Reads the ID number key, not the uid.
	 */
	public String getUserid() {
		return getValue(KEY_IDNO);
	}
	public void setUserid(String userid) {
		this.setValue(KEY_IDNO, userid);
	}
	public String getSex() {
		return getValue(KEY_SEX);
	}
	public void setSex(String sex) {
		this.setValue(KEY_SEX, sex);
	}

	public String getHeaderUrl() {
		return getValue(KEY_HEADER_URL);
	}
	public void setHeaderUrl(String headerUrl) {
		this.setValue(KEY_HEADER_URL, headerUrl);
	}
	public String getValue(String key){
		return values.get(key);
	}
	public void setValue(String key, String value){
		values.put(key, value);
	}
	/**
	 * The key set comes straight from the map, so it reflects later setValue calls.
	 */
	public Set<String> getKeys(){
		return values.keySet();
	}
	
	public static UserBean parseJSON(JSONObject json){
		// A null input gives null, not an empty bean.
		if(json == null)
			return null;
		
		UserBean bean = new UserBean();
		Iterator<String> iter = json.keys();
		while(iter.hasNext()){
			String key = iter.next();
			// Every value is stored as text, so numbers and booleans become their string form.
			String value = json.optString(key);
			// A value that reads as the text "null" is stored as an empty string, so a JSON null
			// and a literal "null" string both end up as "".
			if(value != null && value.equals("null"))
				value = "";
			bean.setValue(key, value);
		}
		return bean;
	}
	
	public JSONObject toJSON(){
		// The map is handed straight to JSONObject, so every value comes out as a JSON string.
		return new JSONObject(values);
	}
	
	@Override
	public String toString(){
		return toJSON().toString();
	}
}
