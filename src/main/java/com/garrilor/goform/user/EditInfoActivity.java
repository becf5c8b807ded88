/*
 * Screen for editing one field of the logged-in user, opened through start with the field key, a
 * label and the current value. onCreate picks byte-length limits by key and installs input
 * filters; submit validates the text, copies the value into a request bean holding only the uid,
 * phone and that field, and sends a UserUpdateAPI request. A non-null response stores the updated
 * user and closes the screen; otherwise the error message is shown.
 */
package com.garrilor.goform.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.UserBean;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.api.UserUpdateAPI;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;
import com.garrilor.sdk.utils.Utils;
import com.garrilor.sdk.utils.ValidateUtil;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_USER_KEY = "user_key";

    public static final String EXTRA_EDIT_LABEL = "edit_label";

    public static final String EXTRA_EDIT_CONTENT = "edit_content";

    TextView mTitleText;
    
    EditText mEditContent;
    
    Button  mSubmitBtn;
    
    TextView mLeftBtn;
    
    /**
     * Name of the user field being edited; it selects the length limits and checks, and is the key
     * passed to setValue.
     */
    String   mEditKey;
    
    int mLengthMin;
    
    int mLengthMax;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        mTitleText = (TextView) findViewById(R.id.title);
        mEditContent = (EditText) findViewById(R.id.edit_content);
        mSubmitBtn  = (Button) findViewById(R.id.submit_btn);
        mLeftBtn = (TextView) findViewById(R.id.left_btn);
        mLeftBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        String label = getIntent().getStringExtra(EXTRA_EDIT_LABEL);
        String content = getIntent().getStringExtra(EXTRA_EDIT_CONTENT);
        mEditKey = getIntent().getStringExtra(EXTRA_USER_KEY);
        
        mTitleText.setText(getString(R.string.edit) + label);
        mEditContent.setHint(label);
        if(content!=null){
            mEditContent.setText(content);
            mEditContent.setSelection(content.length());
        }
        // Limits are byte counts from Utils.getByteLength: 4 to 100 by default, at most 30 for
        // nickname and name, 60 for the three addresses, 18 for idNo, and at least 2 for nation.
        mLengthMin = 4;
        mLengthMax = 100;
        if("nickname".equals(mEditKey)){
            mLengthMax = 30;
        }else if("birthAddress".equals(mEditKey)||
                "workingAddress".equals(mEditKey)||
                "hukouAddress".equals(mEditKey)){
            mLengthMax = 60;
        }else if("name".equals(mEditKey)){
            mLengthMax = 30;
        }else if("idNo".equals(mEditKey)){
            mLengthMax = 18;
        }else if("nation".equals(mEditKey)){
            mLengthMin = 2;
        }
        // Filters run in array order, so an over-long insertion is dropped before the emoji check
        // sees it.
        mEditContent.setFilters(new InputFilter[] { new ByteLengthFilter(mLengthMax),  new InputExpressFilter()});
        mEditContent.requestFocus();
        showInputMethod(mEditContent);
    }

    /**
     * Replaces LengthFilter's own check: it measures the whole current text plus the whole
     * inserted text in bytes and drops the insertion with a toast when the sum passes maxLength.
     * With a limit of 30, 28 bytes present and 4 inserted give 32, so nothing is inserted.
     */
    class ByteLengthFilter extends InputFilter.LengthFilter {
        int maxLength;

        public ByteLengthFilter(int maxLen) {
            super(maxLen);
            maxLength = maxLen;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                int dend) {
            int destLen = Utils.getByteLength(dest.toString());
            int sourceLen = Utils.getByteLength(source.toString());
            if (destLen + sourceLen > maxLength) {
                String content = String.format(getString(R.string.input_limit), String.valueOf(mLengthMax));
                ToastUtils.showShort(EditInfoActivity.this, content);
                source = "";
            }
            return source;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.left_btn:
            onBackPressed();
            break;
        case R.id.submit_btn:
            final UserBean user =  GoFormApplication.getInst().getLoginUser();
            String content  = mEditContent.getText().toString();
            if(TextUtils.isEmpty(content)){
                ToastUtils.showShort(EditInfoActivity.this, getString(R.string.input_content));
                return;
            }
            // The minimum is checked in bytes and reuses the input_limit message with the minimum
            // in it.
            int length = Utils.getByteLength(content);
            if(length<mLengthMin){
                String limit = String.format(getString(R.string.input_limit), String.valueOf(mLengthMin));
                ToastUtils.showShort(EditInfoActivity.this, limit);
                return;
            }
            // The request bean holds only uid, phone and the edited field, so just that change is
            // sent.
            final UserBean bean = new UserBean(user.getUid(), user.getPhone());
            if("idNo".equals(mEditKey)){
                // The ID number must be exactly 18 characters, counted as chars rather than bytes.
                if(content.length()!=18){
                    ToastUtils.showShort(EditInfoActivity.this, R.string.idcard_error);
                    return;
                }
            }else if("email".equals(mEditKey)){
                // Trimmed before validation, and the trimmed text is what gets saved.
                content = content.trim();
                if(!ValidateUtil.isEmail(content)){
                    ToastUtils.showShort(EditInfoActivity.this, R.string.email_error);
                    return;
                }
            }else if("name".equals(mEditKey) ||
                     "nickname".equals(mEditKey)){
                content = content.trim();
                String permit = GoFormApplication.getUserPermit();
                if(!TextUtils.isEmpty(permit)){
                    // getUserPermit is a comma-separated list. Input is rejected when it contains
                    // any entry as a substring, so entry "admin" rejects "myadmin".
                    String[] permites = permit.split(",");
                    for(int i=0;i<permites.length;i++){
                        if(content.contains(permites[i])){
                            ToastUtils.showShort(EditInfoActivity.this, R.string.content_permit_error);
                            return ;
                        }
                    }
                }
            }
            // The in-memory login user is changed here, before the network check and the request;
            // setLoginUser is called with it only after a non-null response.
            bean.setValue(mEditKey, content);
            user.setValue(mEditKey, content);
            if (!NetworkUtils.isNetworkAvaliable(this)) {
                ToastUtils.showShort(this, R.string.no_networ);
                return;
            }
            showProgressDialog();
            UserUpdateAPI api = new UserUpdateAPI(bean);
            api.setCallback(new BasicResponse.APIFinishCallback() {
                @Override
                public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
                    dismissProgressDialog();
                    // Any non-null response counts as success.
                    if(response!=null){
                       GoFormApplication.getInst().setLoginUser(user);
                        finish();
                    }else{
                        Toast.makeText(EditInfoActivity.this, displayErrMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            APIClient.execute(api);
            break;

        default:
            break;
        }
    }
    
    /**
     * The content extra is added only when non-null, so onCreate then leaves the field empty.
     */
    public static void start(Activity context, String key, String label, String content){
        Intent intent = new Intent(context, EditInfoActivity.class);
        intent.putExtra(EXTRA_USER_KEY, key);
        intent.putExtra(EXTRA_EDIT_LABEL, label);
        if(content!=null){
            intent.putExtra(EXTRA_EDIT_CONTENT, content);
        }
        context.startActivity(intent);
    }
}
