/*
 * Handles the WeChat SDK's callback for sign-in. onCreate hands the incoming intent to the SDK
 * with this activity as the handler. On a successful auth response, onResp swaps the code for an
 * access token through WeixinTokenAPI, then logs in through ThirdpartLoginAPI with that token and
 * openid. On login it closes the earlier LoginActivity, stores the user and opens
 * UserInfoActivity. The activity calls finish right after the token request is queued, so the
 * network callbacks run later.
 */
package com.garrilor.goform.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.ThirdpartLoginAPI;
import com.garrilor.goform.net.api.WeixinTokenAPI;
import com.garrilor.goform.user.LoginActivity;
import com.garrilor.goform.user.UserInfoActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登陆的响应界面
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
     @Override 
     protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState); 
    	 IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);		 
         api.registerApp("YOUR_WEIXIN_APP_ID");
         // handleIntent passes this activity as the handler for onReq and onResp.
         api.handleIntent(getIntent(), this);
         
         setContentView(R.layout.translucent); 
		setTheme(R.style.translucent); 
     } 
     @Override  
     public void onReq(BaseReq req) { 
    	 
    } 
     @Override 
     public void onResp(BaseResp resp) { 
    	 // Only ERR_OK is handled; every other code goes straight to finish.
    	 switch(resp.errCode){ 
    	 case BaseResp.ErrCode.ERR_OK: 
    		//获取到code后访问服务器，获取token并且登陆
    		 if (resp instanceof SendAuth.Resp){
    			 SendAuth.Resp authResp = (SendAuth.Resp) resp;
    			 WeixinTokenAPI api = new WeixinTokenAPI(authResp.code);
    			 api.setCallback(new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse baseResp, String displayErrMessage) {
						WeixinTokenAPI.GetTokenAPIResponse resp = (WeixinTokenAPI.GetTokenAPIResponse) baseResp;
						// A null response or a missing token ends the chain without any message to
						// the user.
						if (resp != null && resp.access_token != null){
							ThirdpartLoginAPI api = new ThirdpartLoginAPI(resp.access_token, resp.openid, "wechat");
							api.setCallback(new BasicResponse.APIFinishCallback() {
								
								@Override
								public void OnRemoteApiFinish(BasicResponse baseResp, String displayErrMessage) {
									ThirdpartLoginAPI.LoginAPIResponse resp = (ThirdpartLoginAPI.LoginAPIResponse) baseResp;
									Message msg = new Message();
									if (resp != null) {
										msg.what = 0;
										msg.obj = resp.user;
									} else {
										msg.what = -1;
									}
									
									// LoginActivity.instance is a static reference; if it is null
									// or already gone, the exception is caught and printed.
									try {
										//关闭之前的登录界面
										LoginActivity.instance.finish();

									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if (resp != null) {
										//转到个人信息界面
										GoFormApplication.getInst().setLoginUser(resp.user);
										// This starts from WXEntryActivity.this, which has already
										// been asked to finish.
										Intent intent = new Intent(WXEntryActivity.this,UserInfoActivity.class);
										startActivity(intent);
									}
								}
							});
							APIClient.execute(api);
						}
					}
				});
    			 APIClient.execute(api);
    		 }
    		 break;
    	 } 
    	 // This runs for every response, including after a successful request is queued.
    	 finish();
     }
}
