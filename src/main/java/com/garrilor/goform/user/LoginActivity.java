/*
 * Lets a user sign in with a name and password or through QQ, Sina or WeChat, and returns
 * RESULT_OK to the caller once a login user is stored in GoFormApplication. A password login runs
 * UserLoginAPI through APIClient; on success the callback stores the user, writes the name and a
 * Base64 form of the password to the sp_login preferences, and then either opens UserInfoActivity
 * or loads user info before finishing. onCreate reads those preferences back to fill in the form.
 * Registration is started for a result, and the credentials it returns go straight into login.
 * Partner logins report back through a Handler that receives a UserBean.
 */
package com.garrilor.goform.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.common.UmengLoginAndShare;
import com.garrilor.goform.common.UserBasicDataUtils;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.UserLoginAPI;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;
import com.garrilor.sdk.utils.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
	public static final String SP_LOGIN = "sp_login";
	
	/**
	 * Preference keys that onCreate reads and login writes; the password entry holds Base64 text
	 * encoded with NO_WRAP, not the typed characters.
	 */
	public static final String SP_KEY_REMINDER ="key_reminber";
	public static final String SP_KEY_USERNAME ="key_username";
	public static final String SP_KEY_PASSWORD ="key_PASSWORD";


	/**
	 * Request code for RegisterActivity, matched again in onActivityResult.
	 */
	private static final int REQUEST_CODE_REGISTER = 0;
	EditText mEditName;
	EditText mEditPassword;
	Button mLoginBtn;
	SharedPreferences mSp;
	/**
	 * Set to the most recently created instance in onCreate and not cleared anywhere in this
	 * class.
	 */
	public static LoginActivity instance = null;
	/**
	 * When false, onCreate hides the third-party login row, but the buttons and SDK handlers are
	 * still set up.
	 */
	boolean useThridLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.activity_login);


		View thridLogin = findViewById(R.id.thridPartLogin);
		if(!useThridLogin) {
			thridLogin.setVisibility(View.GONE);
		}
		// Registers the QQ and WeChat handlers with the social SDK so partnerlogin can use those
		// platforms; this runs even when the third-party row is hidden.
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();

		mEditName = (EditText)findViewById(R.id.login_name);
		mEditPassword= (EditText)findViewById(R.id.login_password);
		mLoginBtn = (Button)findViewById(R.id.submit_btn);
		mLoginBtn.setOnClickListener(this);

		findViewById(R.id.login_tencent).setOnClickListener(this);
		findViewById(R.id.login_sina).setOnClickListener(this);
		findViewById(R.id.login_wx).setOnClickListener(this);
		((TextView)findViewById(R.id.title)).setText(R.string.login);
		findViewById(R.id.left_btn).setOnClickListener(this);
		TextView right = (TextView)findViewById(R.id.right_btn);
		right.setText(R.string.register);
		right.setOnClickListener(this);
		right.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_login_title_line,0,0,0);
		// The remember flag defaults to true, and login in this class only ever writes true, so
		// saved credentials are restored whenever they exist.
		mSp = getSharedPreferences(SP_LOGIN, Activity.MODE_PRIVATE);
		boolean reminber=mSp.getBoolean(SP_KEY_REMINDER, true);
		if(reminber){
			String name=mSp.getString(SP_KEY_USERNAME, "");
			String password=mSp.getString(SP_KEY_PASSWORD, "");
			// Reverses the NO_WRAP Base64 encoding done in login; both sides use the platform
			// default charset (getBytes and new String), so the round trip matches.
			String plainPassword = new String(Base64.decode(password, Base64.NO_WRAP));
			mEditName.setText(name);
			mEditPassword.setText(plainPassword); 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_REGISTER:
				if(resultCode==RESULT_OK){
					// RegisterActivity hands back the credentials as the username and password
					// extras. Passing true makes login open UserInfoActivity directly instead of
					// first loading user info.
					String name = data.getStringExtra("username");
					String password=data.getStringExtra("password");
					mEditName.setText(name);
					mEditPassword.setText(password);
					login(name, password, true);
				}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent register=new Intent(LoginActivity.this,RegisterActivity.class);
			startActivityForResult(register, REQUEST_CODE_REGISTER);
			break;
		case R.id.submit_btn:
			// With no network only a toast appears. Otherwise the empty name is checked first, so
			// only one field shakes per tap.
			if (!NetworkUtils.isNetworkAvaliable(this)) {
				ToastUtils.showShort(LoginActivity.this, this.getString(R.string.no_networ));
			} else {
				String name=mEditName.getText().toString();
				String password=mEditPassword.getText().toString();
				if (TextUtils.isEmpty(name)) {
					Utils.shakeView(mEditName);
				} else if (TextUtils.isEmpty(password)) {
					Utils.shakeView(mEditPassword);
				} else {
					//正确登录
					login(name,password, false);
				}
			}
			break;
		case R.id.login_sina:
			this.partnerlogin(SHARE_MEDIA.SINA);
			break;
		case R.id.login_tencent:
			this.partnerlogin(SHARE_MEDIA.QQ);
			break;
		case R.id.login_wx:
			this.partnerlogin(SHARE_MEDIA.WEIXIN);
			break;
		}
	}

	/**
	 * The social SDK runs the platform sign-in and posts its result to the partnerLogin Handler.
	 */
	private void partnerlogin(SHARE_MEDIA sm) {
		UmengLoginAndShare.login(sm, this, partnerLogin);
	}
	/**
	 * Only what == 0 is handled, with msg.obj carrying the UserBean; any other code leaves the
	 * screen open. Success stores the user app-wide, opens UserInfoActivity and returns RESULT_OK.
	 */
	private Handler partnerLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					UserBean user = (UserBean)msg.obj;
					GoFormApplication.getInst().setLoginUser(user);
					Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	};
	/**
	 * Shows the progress dialog and then sends UserLoginAPI; every branch of the callback
	 * dismisses it. A null response counts as failure: displayErrMessage is toasted and the screen
	 * stays open. On success the server's user object gets the typed name as both phone and user
	 * name, plus the password, before it is stored in GoFormApplication.
	 */
	private void login(final String name, final String password, final boolean gotoUserInfo) {
		showProgressDialog();
		
		UserLoginAPI api = new UserLoginAPI(name, password);
		api.setCallback(new BasicResponse.APIFinishCallback() {
			@Override
			public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response != null) {
					UserLoginAPI.LoginAPIResponse resp = (UserLoginAPI.LoginAPIResponse)response;
					resp.user.setPhone(name);
					resp.user.setUserName(name);
					resp.user.setPassword(password);
					GoFormApplication.getInst().setLoginUser(resp.user);
					// commit writes synchronously, so the credentials are saved before any branch
					// below finishes the activity.
					SharedPreferences.Editor editor=mSp.edit();
					editor.putBoolean(SP_KEY_REMINDER, true);
					editor.putString(SP_KEY_USERNAME, name);
					editor.putString(SP_KEY_PASSWORD, Base64.encodeToString(password.getBytes(), Base64.NO_WRAP));
					editor.commit();
					if(gotoUserInfo) {
						dismissProgressDialog();
						Intent intent = new Intent(LoginActivity.this, UserInfoActivity.class);
						startActivity(intent);
						setResult(RESULT_OK);
						finish();
					} else {
						// A normal login waits for UserBasicDataUtils to load user info. Its
						// result picks RESULT_OK or RESULT_CANCELED, even though the login user is
						// already stored in both cases.
						UserBasicDataUtils.getUserInfo(new UserBasicDataUtils.Callback() {
							@Override
							public void onSuccess(UserBean bean) {
								dismissProgressDialog();
								setResult(RESULT_OK);
								finish();
							}
		
							@Override
							public void onFailed() {
								dismissProgressDialog();
								setResult(RESULT_CANCELED);
								finish();
							}
						});
					}
				} else {
					dismissProgressDialog();
					Toast.makeText(LoginActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
				}
			}
		});
		APIClient.execute(api);
	}
	/**
	 * The login result reaches the caller's onActivityResult with this requestCode, as RESULT_OK
	 * after a successful login.
	 */
	public static void startForResult(Activity activity, int requestCode) {
		Intent login = new Intent(activity, LoginActivity.class);
		activity.startActivityForResult(login, requestCode);
	}
	/**
	 * The Fragment overload routes the result to the fragment's own onActivityResult instead of
	 * the host activity's.
	 */
	public static void startForResult(Fragment frag, int requestCode) {
		Intent login = new Intent(frag.getActivity(), LoginActivity.class);
		frag.startActivityForResult(login, requestCode);
	}
}
