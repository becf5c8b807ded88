/*
 * Dialog that collects a recipient address and a theme and sends them through SendEmailAPI. The
 * contact button asks the host's ConstactChooser to start a picker, passing this dialog's hashCode
 * as the code. The host must pass the picker's result back to onChooseResult, which looks up the
 * contact's first email and fills the address field. The host wires the send button through
 * setOnSendClickListener and then calls sendMail, which validates the address, runs the request
 * and dismisses the dialog on success.
 */
package com.garrilor.goform.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garrilor.goform.R;
import com.garrilor.goform.common.Util;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.SendEmailAPI;
import com.garrilor.sdk.utils.ToastUtils;

public class SendMailDialog extends Dialog implements View.OnClickListener{

	/**
	 * Set by the host; while it is null, tapping the contact button does nothing.
	 */
	private ConstactChooser chooser;
	public SendMailDialog(Context context) {
		super(context, R.style.EditSelectDialogStyle);
		setContentView(R.layout.dialog_send_mail);
		View v = findViewById(R.id.choosse_contact);
		v.setOnClickListener(this);
	}

	public void setOnSendClickListener(View.OnClickListener l){
		findViewById(R.id.btn_send).setOnClickListener(l);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.choosse_contact:
			if(chooser != null){
				// The host receives this dialog's hashCode as the code, which it can match to
				// route the picker result back to onChooseResult.
				chooser.startChooseContactForResult(hashCode());
			}
			break;
		}
	}
	
	public void setConstactChooser(ConstactChooser chooser){
		this.chooser = chooser;
	}

	/**
	 * Cancelled picks and a null intent are ignored. An empty lookup result shows a toast and
	 * leaves the address field unchanged.
	 */
	public void onChooseResult(int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK && data != null){
			Uri result = data.getData();
			Log.d("===", result.toString());
			String mail = readContacts(result);
			if(mail.isEmpty()){
				ToastUtils.showShort(getContext(), R.string.mail_no_contant);
			}else{
				EditText edit_mail = (EditText) findViewById(R.id.edit_mail);
				edit_mail.setText(mail);
			}
		}
	}
	
    /**
     * Resolves a picked contact URI to one email. It reads the _ID of the first row, then queries
     * the email table filtered by that contact id and takes DATA1 of the first match. It returns
     * "" when the contact has no email row.
     */
    private String readContacts(Uri uri) {
        Cursor cursor = getContext().getContentResolver()
                .query(uri, null, null, null, null);
        // This stays 0 when the picked URI yields no rows.
        int contactId_idx = 0;
        if(cursor.getCount() > 0){
        	contactId_idx = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        }
        cursor.moveToFirst();
        String contactId=cursor.getString(contactId_idx);
        cursor.close();

        String str="";
        Cursor emails = getContext().getContentResolver().query(Email.CONTENT_URI,null,Email.CONTACT_ID+"="+contactId,null,null);
        if(emails.getCount() > 0){
        	emails.moveToFirst();
        	int email_idx = emails.getColumnIndex(Email.DATA1);
        	str=emails.getString(email_idx);
        }
        emails.close();
        return str;
    }
    
    public void sendMail(String content){
		EditText edit_mail = (EditText) findViewById(R.id.edit_mail);
		EditText edit_theme = (EditText) findViewById(R.id.edit_theme);
		String mailaddress = edit_mail.getText().toString();
		// Nothing is sent for an invalid address; the dialog stays open with a toast.
		if(!Util.isEmail(mailaddress)){
			ToastUtils.showShort(getContext(), R.string.mail_contant_err);
		}else{
			String theme = edit_theme.getText().toString();
			BaseServerAPI api = new SendEmailAPI(mailaddress,1,0,"",theme);
			api.setCallback(new BasicResponse.APIFinishCallback() {
				@Override
				public void OnRemoteApiFinish(BasicResponse response,
						String displayErrMessage) {
					// A null response counts as a failure, and the dialog stays open so the user
					// can retry.
					if(response!=null&&response.isResultOk()){
						ToastUtils.showShort(getContext(), R.string.mail_send_ok);
						dismiss();
					}else{
						ToastUtils.showShort(getContext(), R.string.mail_send_err);
					}
				}
			});
			APIClient.execute(api);
		}
    }
    
	public interface ConstactChooser{
		public void startChooseContactForResult(int code);
	}
}
