/*
 * Shows the about screen: app name, installed version name and a service phone number, with rows
 * that open the privacy policy, a web page or a phone call. The phone number is shown at once from
 * the value cached in shared preferences, or from the string resource when nothing is cached. It
 * is then refreshed by a remote property request, whose callback updates both the label and the
 * cache.
 */
package com.garrilor.goform.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetPropInfoKeyAPI;

public class AboutActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Holds the displayed service number; onClick reads its current text, so a call uses whichever
	 * number, cached or refreshed, is showing at that moment.
	 */
	TextView phoneText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		((TextView)findViewById(R.id.title)).setText(R.string.user_about);
		findViewById(R.id.left_btn).setOnClickListener(this);
		findViewById(R.id.privacy_policy_layout).setOnClickListener(this);
		
		findViewById(R.id.web_url_layout).setOnClickListener(this);
		findViewById(R.id.service_phone_layout).setOnClickListener(this);
		phoneText = (TextView) findViewById(R.id.service_phone_text);
		
		TextView appName = (TextView) findViewById(R.id.app_name);
		TextView appVersion = (TextView) findViewById(R.id.app_version);;
		appName.setText(R.string.app_name);
		
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			appVersion.setText(pinfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Kept final so the callback below can compare the fetched number against it.
		final String phone = GoFormApplication.getSp().getString("key_server_phone", this.getString(R.string.service_phone));
		phoneText.setText(phone);
		
		BaseServerAPI api = new GetPropInfoKeyAPI(GetPropInfoKeyAPI.PHONE_NUM);
		new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse resp, String displayErrMessage) {
				if (resp != null) {
					//更新服务电话
					GetPropInfoKeyAPI.GetPropInfoKeyAPIResponse propInfoResp = (GetPropInfoKeyAPI.GetPropInfoKeyAPIResponse) resp;
					String newPhone = propInfoResp.mValue;
					// Empty results are ignored, and an unchanged number skips the preference
					// write; commit writes the new value synchronously, so the read above picks it
					// up on the next visit.
					if (!TextUtils.isEmpty(newPhone) && !newPhone.equals(phone)) {
						AboutActivity.this.phoneText.setText(newPhone);
						GoFormApplication.getSp().edit().putString("key_server_phone", newPhone).commit();
					}
				}
			}
		});
		APIClient.execute(api);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.privacy_policy_layout:
			Intent intent = new Intent(this, PrivacyPolicyActivity.class);
			startActivity(intent);
			break;
		case R.id.web_url_layout:
			Intent goWeb = new Intent(Intent.ACTION_VIEW);  
            goWeb.setData(Uri.parse("http://" + getString(R.string.web_url)));  
            startActivity(goWeb);
            break;
		case R.id.service_phone_layout:
			Intent callServer = new Intent(Intent.ACTION_CALL);  
			callServer.setData(Uri.parse("tel:" + phoneText.getText()));
			startActivity(callServer);
			break;
		default:
			break;
		}
	}

}
