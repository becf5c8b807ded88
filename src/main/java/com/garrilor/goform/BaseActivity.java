/*
 * Shared base for the app's activities. It provides a reusable progress dialog, soft-keyboard
 * helpers and a share menu that sends one fixed app-share message to the chosen channel. The mail
 * channel opens a dialog that can pick a contact. onActivityResult routes each result first to any
 * matching Umeng SSO handler, then to the current mail dialog when the code equals
 * sendRequestCode. The share window and shareTools are created together on the first
 * showShareAppWindow call, and the click listener relies on that call having run.
 */
package com.garrilor.goform;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrilor.goform.bean.ShareInfo;
import com.garrilor.goform.common.CommonShareTools;
import com.garrilor.goform.common.UmengLoginAndShare;
import com.garrilor.goform.widget.ProgressiveDialog;
import com.garrilor.goform.widget.SendMailDialog;
import com.garrilor.goform.widget.ShareWindow;
import com.garrilor.sdk.utils.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class BaseActivity extends FragmentActivity {
	
	/**
	 * Null until showShareAppWindow first runs; it is created alongside menuWindow.
	 */
	CommonShareTools shareTools;
	/**
	 * Fixed request code for the contact picker; it is copied into sendRequestCode just before the
	 * picker starts.
	 */
	static final int REQUEST_CODE_PICK_CONTACTS = 4097;
	SendMailDialog sendDialog;
	
	ProgressiveDialog dialog;
	@SuppressLint("HandlerLeak")
	private Handler partnerShare = new Handler(){
		       public void handleMessage(Message msg) {
		           super.handleMessage(msg);
		           if (msg.what == 0) {
		              ToastUtils.showShort(BaseActivity.this, R.string.share_succes);
		           }
		       }
	};
	/**
	 * The dialog is created once and reused. Any exception thrown by show() is caught and dropped,
	 * so a failed show leaves the activity running.
	 */
	protected void showProgressDialog(){
		if(dialog == null){
			dialog = new ProgressiveDialog(BaseActivity.this);
		}
		try{
			dialog.show();
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Has no effect until showProgressDialog has created the dialog.
	 */
	public void setMessage(int resId){
		if(dialog != null)
		dialog.setMessage(resId);
	}
	
	protected void dismissProgressDialog(){
		if(dialog != null){
			try{
				dialog.dismiss();
			}catch(Exception e){
				
			}
		}
	}
	
	protected void hideInputMethod(){
		InputMethodManager imm = (InputMethodManager) getSystemService(
			      INPUT_METHOD_SERVICE);
			    // Uses the decor view's window token, so the keyboard is hidden whichever view
			    // holds focus.
			    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
	}
	
	protected void showInputMethod(View view){
		InputMethodManager imm = (InputMethodManager) getSystemService(
			      INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}
	
	/**
	 * The first call builds the window and the share tools; later calls reuse both.
	 */
	public void showShareAppWindow(){
		if(menuWindow == null){
			menuWindow = new ShareWindow(this, listener);
			shareTools = new CommonShareTools(this);
		}
		menuWindow.show();
	}
	
	public void shareToSinaWeibo(ShareInfo shareInfo){
		UmengLoginAndShare.textAndPicShare(SHARE_MEDIA.SINA, this, shareInfo, partnerShare);
	}
	
	/**
	 * Set to REQUEST_CODE_PICK_CONTACTS when the mail dialog starts a contact pick, and matched in
	 * onActivityResult.
	 */
	int sendRequestCode;
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Umeng single sign-on returns through this activity's result, so each result is offered
		// to the handler registered for its request code first.
		UMSsoHandler ssoHandler = UmengLoginAndShare.mController.getConfig().getSsoHandler(requestCode);    
		if (ssoHandler != null) {    
		  ssoHandler.authorizeCallBack(requestCode, resultCode, data);    
		}
		
		if(requestCode == sendRequestCode){
			if(sendDialog != null){
				// Hands the picked contact to the mail dialog that is open at the moment.
				sendDialog.onChooseResult(resultCode, data);
			}	
		} 
	};
	
	ShareWindow menuWindow;
	
	View.OnClickListener listener = new View.OnClickListener() {
	
	public void onClick(View v) {
		// Every click builds a new ShareInfo carrying the app_share_content text. Each button
		// passes its own numeric channel code to shareMsg and then closes the menu.
		String msg = BaseActivity.this.getString(R.string.app_share_content);
	  final ShareInfo info= new ShareInfo();
	  info.setLink("");
	  info.setMessage(msg);
	  
	  switch (v.getId()) {
	    case R.id.share_weixin:
	    	shareTools.shareMsg(3, info);	
	    	menuWindow.dismiss();
	    	break;
	    case R.id.share_weixin_pyq:
	    	shareTools.shareMsg(4, info);
	    	menuWindow.dismiss();
	    	break;
	    case R.id.share_sina_weibo:
	    	shareToSinaWeibo(info);	
	    	menuWindow.dismiss();
	    	break;
	    case R.id.share_local_app:
	    	shareTools.shareMsg(1, info);
	    	menuWindow.dismiss();
	    	break;
	    case R.id.share_tencent_weibo:
	    	shareTools.shareMsg(5, info);
	    	menuWindow.dismiss();
	    	break;
	    case R.id.share_service_mail:
	    	// A new dialog is built on each mail click and replaces sendDialog, so contact results
	    	// reach the latest dialog.
	    	sendDialog = new SendMailDialog(BaseActivity.this);
			sendDialog.setOnSendClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendDialog.sendMail(msg);
				}
			});
			sendDialog.setConstactChooser(new SendMailDialog.ConstactChooser() {
				@Override
				public void startChooseContactForResult(int requestCode) {
					// The requestCode argument is not used. The fixed code is stored before the
					// launch so onActivityResult can match the result.
					sendRequestCode = REQUEST_CODE_PICK_CONTACTS;
					Intent intent = new Intent();
					intent.setAction("android.intent.action.PICK");
					intent.setData(ContactsContract.Contacts.CONTENT_URI);
					startActivityForResult(intent, sendRequestCode);
				}
				
			});
			sendDialog.show();
	    	menuWindow.dismiss();
	    default:
	      break;
	  }
	}
	};
}
