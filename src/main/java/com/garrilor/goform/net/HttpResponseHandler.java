/*
 * Turns JsonHttpResponseHandler callbacks into one APIFinishCallback call per request, using the
 * owning BaseServerAPI to parse replies and build error text. On success, code 10012 triggers a
 * re-login with the saved credentials, after which the original API is executed again. Any other
 * reply is parsed and delivered. mApi is cleared after delivery, so later successes are ignored
 * and later failures pass a null message.
 */
package com.garrilor.goform.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.common.UmengLoginAndShare;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.net.api.UserLoginAPI;
import com.garrilor.goform.user.LoginActivity;
import com.garrilor.sdk.net.http.JsonHttpResponseHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

/**
 * 网络HTTPResponse回调类
 * 
 */
public class HttpResponseHandler extends JsonHttpResponseHandler {

	protected BaseServerAPI mApi;
	protected BasicResponse.APIFinishCallback mCallback;
    protected boolean isReturnErrorResponse=false;
    
	public HttpResponseHandler(BaseServerAPI api,
			BasicResponse.APIFinishCallback callback) {
		this.mApi = api; 
		this.mCallback = callback;
		// Registers itself so the API's getResponseHandler returns this handler.
		mApi.setResponseHandler(this);
	}

	public void setCallback(BasicResponse.APIFinishCallback callback) {
		mCallback = callback;
	}
	
	public  void setReturnErrorResponse(boolean isReturnErrorResponse){
		this.isReturnErrorResponse=isReturnErrorResponse;
		
	}

	@Override
	public void onFailure(Throwable e, String responseBody) {
		super.onFailure(e, responseBody);
		// The callback receives a null response and the API's failure text. mApi is cleared even
		// when no callback is set.
		if (mCallback != null)
			mCallback.OnRemoteApiFinish(null, (mApi == null ? null : mApi.requestFailed(e, null)));
					mApi = null;
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		super.onFailure(e, errorResponse);  
		if (mCallback != null)
			mCallback.OnRemoteApiFinish(null, (mApi == null ? null: mApi.requestFailed(e, errorResponse)));
					mApi = null; 
		
	}
	
	@Override
	public void onSuccess(int statusCode, final JSONObject response) { 
		super.onSuccess(statusCode, response);
		if (mApi != null) {
			// A missing code defaults to 10000, which is handled as an ordinary reply.
			int code = response.optInt("code", 10000);
			if (code == 10012) {// 表示用户未登录，需要重新登录
				SharedPreferences sp=GoFormApplication.getInst().getSharedPreferences(LoginActivity.SP_LOGIN, Context.MODE_PRIVATE);
				String username = sp.getString(LoginActivity.SP_KEY_USERNAME, "");
				String password = sp.getString(LoginActivity.SP_KEY_PASSWORD, "");
				
				//对密码解码
	    		password = new String(Base64.decode(password, Base64.NO_WRAP));
				
				// Without both saved values, the 10012 reply is delivered as is, and isResultOk
				// treats it as a failure.
				if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
					UserLoginAPI reqLogin = new UserLoginAPI(username, password);
					reqLogin.setCallback(new BasicResponse.APIFinishCallback() {
						
						@Override
						public void OnRemoteApiFinish(BasicResponse resp,String displayErrMessage) {
								// On successful login, the new user is stored and mApi runs again
								// through this same handler. mApi is still set here because
								// onRealSuccess has not yet run for it.
								if (resp != null) {
									UserLoginAPI.LoginAPIResponse loginResp=(UserLoginAPI.LoginAPIResponse)resp;
									GoFormApplication.getInst().setLoginUser(loginResp.user);
									UserBasicDataUtils.getUserInfo(null);
									APIClient.execute(mApi);
								} else {
									//重新获取第三方登录
									checkThirdPartyLogin(response,GoFormApplication.getInst().getApplicationContext());
								}
							}
					});
					APIClient.execute(reqLogin);
				} else {
					onRealSuccess(response);
				}
			} else {
				onRealSuccess(response);
			}
		}
	}
	
	
	/**
	 * Starts a third-party login for the stored user type, then delivers the original reply
	 * without waiting for that login.
	 */
	private void checkThirdPartyLogin(final JSONObject response, Context context) {
		
		UserBean user = GoFormApplication.getInst().getLoginUser();
		String userType = user.getUserType();
		if ("qq".equals(userType)) {// qq登录
			UmengLoginAndShare.login(SHARE_MEDIA.QQ, context, null); // 登录
		} else if ("sina".equals(userType)) {// 微博登录
			UmengLoginAndShare.login(SHARE_MEDIA.SINA, context, null);
		} else if ("wechat".equals(userType)) {// 微信登录
			UmengLoginAndShare.login(SHARE_MEDIA.WEIXIN, context, null);
		}
		onRealSuccess(response);

	}
	

	private void onRealSuccess(JSONObject response) {
		 String errorMsg="";
		 BasicResponse resp = mApi.parseResponse(response);
		 if (resp == null){	
			 errorMsg="JSONException"; 
		 }else {
			 // A failed code passes its message and a null response, unless
			 // setReturnErrorResponse(true) was called. A successful code still passes its message
			 // as errorMsg.
			 if (!resp.isResultOk()) { 		
			   errorMsg=resp.message;
			   //对于不成功的请求，除非要求返回错误响应，否则清除不做处理
			   if(!isReturnErrorResponse){
				   resp=null; 
				
			  }
		  }else{
			  errorMsg=resp.message;
		  }
	 }
	//最后通过回调返回
       if(mCallback!=null){
    	   mCallback.OnRemoteApiFinish(resp,errorMsg);
       }
    mApi = null; //请求已经完成设置为空
  }
	
}
