/*
 * Registers a user with a phone number, a password and an SMS verification code, and returns the
 * phone and password to the caller as the activity result on success. The verify-code button locks
 * itself and starts a countdown. The countdown is driven by a Handler that re-posts a COUNTDOWN
 * message every second. The request callback stops the countdown if the request fails. submit
 * checks the three fields in order, shakes the first empty one, and then calls the register API.
 */
package com.garrilor.goform.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.R;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.GetVerifyCodeAPI;
import com.garrilor.goform.net.api.UserRegisterAPI;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;
import com.garrilor.sdk.utils.Utils;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	Button mGetCodeBtn;
	Button mRegisterBtn;
	EditText mEditPhone, mEditPassword, mEditCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mEditPhone = (EditText) findViewById(R.id.register_phone);
		mEditPassword = (EditText) findViewById(R.id.register_password);
		mEditCode = (EditText) findViewById(R.id.verify_code);
		mRegisterBtn = (Button) findViewById(R.id.submit_btn);
		mGetCodeBtn = (Button) findViewById(R.id.verifycode_btn);
		mRegisterBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);

		View back = findViewById(R.id.left_btn);
		back.setOnClickListener(this);
		((TextView) findViewById(R.id.title)).setText(R.string.register);
		findViewById(R.id.right_btn).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending tick and posts one final message, which restores the button so no
		// further ticks are scheduled.
		stopCountdown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.verifycode_btn:
			if (!NetworkUtils.isNetworkAvaliable(this)) {
				ToastUtils.showShort(this, getString(R.string.no_networ));
			} else {
				String phone = mEditPhone.getText().toString();
				// Entries shorter than 11 characters are rejected, so a 10-character entry only
				// shakes the field. No upper bound or digit check is applied.
				if (TextUtils.isEmpty(phone) || phone.length() < 11) {
					Utils.shakeView(mEditPhone);
				} else {
					GetVerifyCodeAPI api = new GetVerifyCodeAPI(phone);
					api.setCallback(new BasicResponse.APIFinishCallback() {
						@Override
						public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
							// On success only the server's message is shown, and the countdown
							// keeps running.
							if (response != null) {
								Toast.makeText(RegisterActivity.this, response.message, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(RegisterActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
								stopCountdown();
								mGetCodeBtn.setEnabled(true);
							}
						}
					});
					// The countdown starts before the request is sent, so the button is locked at
					// once. The later setEnabled(false) repeats what startCountdown already did.
					startCountdown();
					APIClient.execute(api);
					mGetCodeBtn.setEnabled(false);
				}
			}
			break;
		case R.id.submit_btn:
			submit();
			break;
		}
	}

	private void submit() {
		if (!NetworkUtils.isNetworkAvaliable(this)) {
			ToastUtils.showShort(this, getString(R.string.no_networ));
		} else {
			final String phone = mEditPhone.getText().toString();
			final String password = mEditPassword.getText().toString();
			String code = mEditCode.getText().toString();
			// Only emptiness is checked here. The 11-character rule from the code button is not
			// applied to the phone.
			if (TextUtils.isEmpty(phone)) {
				Utils.shakeView(mEditPhone);
			} else if (TextUtils.isEmpty(password)) {
				Utils.shakeView(mEditPassword);
			} else if (TextUtils.isEmpty(code)) {
				Utils.shakeView(mEditCode);
			} else {
				showProgressDialog();
				UserRegisterAPI api = new UserRegisterAPI(phone, password, code);
				api.setCallback(new BasicResponse.APIFinishCallback() {
					@Override
					public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
						dismissProgressDialog();
						if (response != null) {
							// The phone goes back under the "username" extra and the password
							// under "password".
							Intent intent = new Intent();
							intent.putExtra("username", phone);
							intent.putExtra("password", password);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							Toast.makeText(RegisterActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
						}
					}
				});
				APIClient.execute(api);
			}

		}
	}

	/**
	 * Seconds left in the countdown. startCountdown resets it to SEND_TIME_INTERVAL.
	 */
	private int mCurrentSeconds = 60;
	private static final int COUNTDOWN = 0;
	public static final int SEND_TIME_INTERVAL = 60;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COUNTDOWN:
				mCurrentSeconds--;
				if (mCurrentSeconds <= 0) {
					mGetCodeBtn.setText(R.string.get_verify_code);
					mGetCodeBtn.setEnabled(true);
				} else {
					String format = getString(R.string.verify_countdown);
					String seconds = String.format(format, mCurrentSeconds);
					mGetCodeBtn.setText(seconds);
					if (!isFinishing()) {
						sendEmptyMessageDelayed(COUNTDOWN, 1000);
					}
				}
				break;
			}
		}
	};

	/**
	 * Setting 0 and then sending makes the handler decrement to -1. That takes the <=0 branch,
	 * which restores the label and enables the button.
	 */
	private void stopCountdown() {
		mHandler.removeMessages(COUNTDOWN);
		mCurrentSeconds = 0;
		mHandler.sendEmptyMessage(COUNTDOWN);
	}

	private void startCountdown() {
		mCurrentSeconds = SEND_TIME_INTERVAL;
		mGetCodeBtn.setEnabled(false);
		// The first decrement arrives one second after start.
		mHandler.sendEmptyMessageDelayed(COUNTDOWN, 1000);
	}

}
