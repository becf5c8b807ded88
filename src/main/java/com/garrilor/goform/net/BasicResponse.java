/*
 * Wraps a server JSON reply, keeping its "code" as result and its "message", and decides success
 * from the code. HttpResponseHandler builds it through BaseServerAPI.parseResponse and hands it to
 * APIFinishCallback.
 */
package com.garrilor.goform.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络api返回数据基类
 * 
 * 
 */
public class BasicResponse {
	
	public static final int SUCCESS = 1;
	public static final int FAIL = 0;
	
	public final JSONObject json;
	
	/**
	 * 返回码，"0" 表示成功
	 */
	public final String result;
	public final String message;
	public  boolean useThridJson=false;
	
	
	public BasicResponse(JSONObject json) throws JSONException {
		this.json = json;
		result = json.optString("code");
		message = json.optString("message");
	}
	
	public boolean isResultOk() {
		if(!useThridJson){//非第三方接口
			// Digit-only codes are compared as numbers, so "00" counts as success. Any other code,
			// including the empty string optString gives when "code" is missing, must equal "0"
			// exactly.
			if(!TextUtils.isEmpty(result) && TextUtils.isDigitsOnly(result)){
    			int code=Integer.parseInt(result);
    			if(code==0){//code=0表示成功
    				return true;
    			}else{
    				return false;
    			}
    		}else{
    			return result.equals("0"); 
    		}
		}else{//第三方接口
			// Setting useThridJson to true skips the code check entirely.
			return true;
		}
		
	}
	
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		str.append("status = " + result).append(" ");
		str.append("message = " + message).append(" ");
		return str.toString();
	}
	
	public interface APIFinishCallback {
		void OnRemoteApiFinish(BasicResponse resp, String displayErrMessage);
	}
	
}
