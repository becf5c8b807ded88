/*
 * Collects a user's feedback about a record or its process, adds it to the default feedback
 * conversation, then closes. The intent supplies a base text and a type; the type picks both the
 * title and the label put into the message. onCreate wires the buttons and also requests a support
 * phone number, and the call button is shown only if a non-empty number comes back. On confirm,
 * the chosen preset reason and the typed text are joined into one reply. Cancel and back just
 * finish.
 */
package com.umeng.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garrilor.goform.R;
import com.garrilor.goform.common.CommonDialog;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.HttpResponseHandler;
import com.garrilor.goform.net.api.GetPropInfoKeyAPI;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

public class TableConversationActivity extends Activity
        implements View.OnClickListener {

    /**
     * Values read from EXTRA_TYPE; TYPE_TABLE is used when the extra is absent.
     */
    public static final int TYPE_TABLE = 0;//处理结果
    public static final int TYPE_PROCESS = 1;//流程进展

    public static final String EXTRA_BASE = "base";
    public static final String EXTRA_TYPE = "type";
    private static final String TAG = TableConversationActivity.class.getName();

    /**
     * Text from EXTRA_BASE, placed at the start of every preset message.
     */
    private String baseInfo;
    private int type;

    private FeedbackAgent agent;
    private Conversation defaultConversation;
    private EditText userReplyContentEdit;
    private View btn_phone;
    private CommonDialog dialog;
    /**
     * Filled in by the network callback and null until that reply arrives; the call button is only
     * made visible once a non-empty value is stored here.
     */
    private String phoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseInfo = getIntent().getStringExtra(EXTRA_BASE);
        type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_TABLE);
        setContentView(R.layout.umeng_fb_activity_table_conversation);
        // Keeps the soft keyboard closed on entry, together with clearFocus on the reply field
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Any failure while creating the feedback agent or binding the views ends the activity.
        try {
            agent = new FeedbackAgent(this);
            defaultConversation = agent.getDefaultConversation();

            View contact_entry = findViewById(R.id.umeng_fb_conversation_contact_entry);
            btn_phone = findViewById(R.id.btn_phone);
            btn_phone.setOnClickListener(this);
            contact_entry.setOnClickListener(this);

            findViewById(R.id.umeng_fb_back).setOnClickListener(this);
            findViewById(R.id.btn_cancel).setOnClickListener(this);

            TextView umeng_fb_title = (TextView)findViewById(R.id.umeng_fb_title);

            // A type matching neither constant keeps the title set in the layout.
            if(type == TYPE_TABLE){
                umeng_fb_title.setText(R.string.umeng_fb_table_title);
            }else if (type == TYPE_PROCESS){
                umeng_fb_title.setText(R.string.umeng_fb_process_title);
            }

            userReplyContentEdit = (EditText) findViewById(R.id.umeng_fb_reply_content);
            userReplyContentEdit.clearFocus();
            findViewById(R.id.btn_ok).setOnClickListener(this);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        // Requests the phone number property asynchronously; the callback ignores a null response.
        BaseServerAPI api = new GetPropInfoKeyAPI(GetPropInfoKeyAPI.PHONE_NUM);
        new HttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
            @Override
            public void OnRemoteApiFinish(BasicResponse basicResponse, String displayErrMessage) {
                if(basicResponse != null){
                    GetPropInfoKeyAPI.GetPropInfoKeyAPIResponse response = (GetPropInfoKeyAPI.GetPropInfoKeyAPIResponse)basicResponse;
                    phoneNum = response.mValue;
                    // The call button is only made visible here, and only for a non-empty number.
                    if(phoneNum != null && !phoneNum.isEmpty()){
                        btn_phone.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        APIClient.execute(api);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
            case R.id.umeng_fb_back:
                finish();
                break;

            case R.id.btn_phone:
                // The dialog is created once and reused. Its tip text and button listeners are set
                // again on every show, so they use the current phoneNum.
                if (dialog == null) {
                    dialog = new CommonDialog(this);
                    dialog.setDialogType(CommonDialog.TYPE_CALL_PHONE);
                }
                dialog.show();
                dialog.setContentTip(getString(R.string.call_num_tip, phoneNum));
                dialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        // ACTION_CALL places the call directly instead of opening the dialer, and
                        // Android requires the call-phone permission for it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    }
                });
                dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.btn_ok: {
                String str = userReplyContentEdit.getEditableText().toString().trim();
                // If type matches neither constant, the label stays a bare colon.
                String type_str = ":";
                String msg = "";

                if(type == TYPE_TABLE){
                    type_str  = getResources().getString(R.string.umeng_fb_table_title);
                }else if (type == TYPE_PROCESS){
                    type_str  = getResources().getString(R.string.umeng_fb_process_title);
                }
                RadioGroup radioGroup = (RadioGroup)findViewById(R.id.group_btn);
                // Each checked radio button maps to one preset reason, and msg stays empty when
                // none is checked. Example: base "A", title "T" and btn_1 give "AT" followed by
                // the btn_1 text.
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.btn_0:
                        msg = baseInfo+type_str+ getString(R.string.umeng_fb_btn_text0);
                        break;

                    case R.id.btn_1:
                        msg = baseInfo+type_str +getString(R.string.umeng_fb_btn_text1);
                        break;

                    case R.id.btn_2:
                        msg = baseInfo+type_str+ getString(R.string.umeng_fb_btn_text2);
                        break;

                    case R.id.btn_3:
                        msg = baseInfo+type_str+ getString(R.string.umeng_fb_btn_text3);
                        break;

                    default:
                        break;
                }
                // Sending is refused only when both the preset reason and the typed text are
                // empty; either one alone is enough.
                if (msg.isEmpty() && (str == null || str.trim().isEmpty())) {
                    Toast.makeText(this, R.string.umeng_fb_msg_empty, Toast.LENGTH_SHORT).show();
                    break;
                }

                userReplyContentEdit.getEditableText().clear();

                // The reply is always preset reason, newline, typed text, so an empty part leaves
                // an empty line on its side.
                defaultConversation.addUserReply(msg+"\n"+str);

                // Hides the keyboard before finishing, so it does not stay up once this screen
                // closes.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(userReplyContentEdit.getWindowToken(), 0);
                }
                finish();
                break;
            }

            // Opens the contact screen on top of this one, without finishing it.
            case R.id.umeng_fb_conversation_contact_entry: {
                Intent intent = new Intent();
                intent.setClass(this, ContactActivity.class);
                startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

}
