/*
 * Screen for writing a comment, or a reply to one, on the object whose id is passed in; the intent
 * action picks whether it counts as a table or a process comment. The launcher supplies an
 * optional comment to reply to, a draft text and an image path. Cancelling returns the typed text
 * so the draft can be offered again. Sending runs AddCommentAPI asynchronously behind a progress
 * dialog. On success the activity finishes with RESULT_OK.
 */
package com.garrilor.goform.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrilor.goform.BaseActivity;
import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.CommentBean;
import com.garrilor.goform.net.APIClient;
import com.garrilor.goform.net.BasicResponse;
import com.garrilor.goform.net.BasicResponse.APIFinishCallback;
import com.garrilor.goform.net.api.AddCommentAPI;
import com.garrilor.goform.user.InputExpressFilter;
import com.garrilor.sdk.utils.BitmapUtils;
import com.garrilor.sdk.utils.NetworkUtils;
import com.garrilor.sdk.utils.ToastUtils;

public class CommentSendActivity extends BaseActivity implements
		OnClickListener {

	public static final String ACTION_PROCESS_COMMENT = "com.garrilor.goform.action.PROCESS_COMMENT";
	public static final String ACTION_TABLE_COMMENT = "com.garrilor.goform.action.TABLE_COMMENT";

	public static final String COMMENT_TYPE_TABLE = "0";
	public static final String COMMENT_TYPE_PROCESS = "1";

	public static final String EXTRA_ID = "com.garrilor.goform.extra.ID";
	public static final String EXTRA_REPLY_COMMENT = "com.garrilor.goform.extra.REPLY_COMMENT";
	public static final String EXTRA_IMAGE_PATH = "com.garrilor.goform.extra.IMAGE_PATH";
	public static final String EXTRA_COMMENT_CONTENT = "com.garrilor.goform.extra.COMMENT_CONTENT";
	
	String mImagePath;
	String mCurrentUid;
	String mCommentContent;

	TextView mLeftBtn;
	TextView mRightBtn;
	EditText mEditText;
	ImageView mImageView;

	CommentBean mReplyComment;
	/**
	 * Id of the commented object; 0 means none was given.
	 */
	int mObjectId;
	/**
	 * Intent action, read by getCommentType to choose the comment type.
	 */
	String mAction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentUid = GoFormApplication.getInst().getCurrentId();
		Intent intent = getIntent();
		mAction = intent.getAction();
		mObjectId = intent.getIntExtra(EXTRA_ID, 0);
		mReplyComment = (CommentBean) intent
				.getSerializableExtra(EXTRA_REPLY_COMMENT);
		mImagePath = intent.getStringExtra(EXTRA_IMAGE_PATH);
		mCommentContent = intent.getStringExtra(EXTRA_COMMENT_CONTENT);

		// 0 is the getIntExtra default, so a launch without a target id closes at once, before any
		// layout is set.
		if (mObjectId == 0) {
			finish();
			return;
		}

		setContentView(R.layout.activity_comment_send);
		
		mEditText = (EditText) findViewById(R.id.comment_content);
		mImageView = (ImageView) findViewById(R.id.comment_image);
		mLeftBtn = (TextView) findViewById(R.id.left_btn);
		mRightBtn = (TextView) findViewById(R.id.right_btn);
		
		mRightBtn.setText(R.string.send);
		mRightBtn.setOnClickListener(this);
		
		mLeftBtn.setOnClickListener(this);
		
		// A saved draft wins over the reply hint; the cursor goes to the end of the restored text.
		if (!TextUtils.isEmpty(mCommentContent)) {
			mEditText.setText(mCommentContent);
			mEditText.setSelection(mCommentContent.length(), mCommentContent.length());
		} else if (mReplyComment != null) {
			String hint_format = getString(R.string.reply_comment_hint);
			String nickName = getCommentName(mReplyComment);
			mEditText.setHint(String.format(hint_format, nickName));
		}
		
		// The attached image is shown as a 200x200 thumbnail; its path is passed unchecked and may
		// be null when only text is sent.
		Bitmap bm = BitmapUtils.extractThumbNail(mImagePath, 200, 200, true);
		mImageView.setImageBitmap(bm);
		
		mEditText.setFilters(new InputFilter[] { new InputExpressFilter() });
	}
	
	/**
	 * Picks the display name in this order: the localized "me" when the comment is the current
	 * user's, then the nickname, then the user name, and finally the UUID under an "unknown"
	 * label. For example, a user name "alice99" becomes "*ce99", and a UUID "…7f3a" becomes the
	 * unknown label plus "：*7f3a".
	 */
	private String getCommentName(CommentBean comment) {
		String nickName = "";
		if (mCurrentUid.equals(comment.getUserUUID())) {
			nickName = getString(R.string.me);
		} else if (!TextUtils.isEmpty(comment.getUserNickName())) {
			nickName = comment.getUserNickName();
		} else if (!TextUtils.isEmpty(comment.getUserName())) {
			// only the last four characters of the user name are shown
			String name = comment.getUserName();
			if (name.length() > 4) {
				nickName = "*" + name.substring(name.length() - 4, name.length());
			} else {
				nickName = name;
			}
		} else {
			String uuid = comment.getUserUUID();
			if (uuid.length() > 4) {
				uuid = uuid.substring(uuid.length() - 4, uuid.length());
			}
			nickName = getString(R.string.unkown) + "：" + "*" + uuid;
		}
		return nickName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// The typed text goes back with the cancel result so the caller can restore it as
		// commentContent next time.
		intent.putExtra(EXTRA_COMMENT_CONTENT, mEditText.getText().toString());
		
		setResult(RESULT_CANCELED, intent);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View v) {
		
		switch (v.getId()) {
		case R.id.left_btn:
			Intent intent = new Intent();
			intent.putExtra(EXTRA_COMMENT_CONTENT, mEditText.getText().toString());
			
			setResult(RESULT_CANCELED, intent);
			finish();
			break;
		case R.id.right_btn:
			// The network is checked first; if it is down, the button stays enabled and nothing is
			// sent.
			if (!NetworkUtils.isNetworkAvaliable(CommentSendActivity.this)) {
				ToastUtils.showShort(CommentSendActivity.this, R.string.no_networ);
				return;
			}
			mCommentContent = mEditText.getText().toString();
			// A comment needs text or an image; either alone is enough.
			if (TextUtils.isEmpty(mImagePath) && TextUtils.isEmpty(mCommentContent)) {
				ToastUtils.showShort(CommentSendActivity.this, R.string.input_content);
				return;
			}
			// The button stays disabled until the callback runs, so only one request is in flight
			// at a time.
			v.setEnabled(false);
			// 0 stands for "not a reply" in the request.
			int replyCommentId = 0;
			if (mReplyComment != null) {
				replyCommentId = mReplyComment.getId();
			}
			
			AddCommentAPI api = new AddCommentAPI(mObjectId, getCommentType(), replyCommentId, mCommentContent, mImagePath);
			api.setCallback(new APIFinishCallback() {
				@Override
				public void OnRemoteApiFinish(BasicResponse response, String displayErrMessage) {
					// The callback arrives later; if the activity is already finishing, its views
					// are left alone.
					if (!isFinishing()) {
						v.setEnabled(true);
						dismissProgressDialog();
						// A null response means failure, and displayErrMessage carries the text to
						// show.
						if (response != null) {
							mEditText.setText("");
							mEditText.setHint(R.string.comment_hint);
							
							setResult(RESULT_OK);
							finish();
							
							hideInputMethod();
							ToastUtils.showShort(CommentSendActivity.this, R.string.comment_success);
						} else {
							ToastUtils.showShort(CommentSendActivity.this, displayErrMessage);
						}
					}
				}
			});
			APIClient.execute(api);
			
			// The dialog is shown after execute returns; the callback dismisses it on success or
			// on error.
			showProgressDialog();
			setMessage(R.string.comment_send);
			break;
		}
	}

	/**
	 * Only ACTION_PROCESS_COMMENT yields type "1"; any other action yields "0".
	 */
	private String getCommentType() {
		return mAction.equals(ACTION_PROCESS_COMMENT) ? COMMENT_TYPE_PROCESS
				: COMMENT_TYPE_TABLE;
	}

	/**
	 * @param action
	 *            CommentSendActivity.ACTION_TABLE_COMMENT or
	 *            CommentSendActivity.ACTION_PROCESS_COMMENT
	 */
	public static void startForResult(Activity context, int requestCode, String action, int id,
			CommentBean replyComment, String commentContent, String imagePath) {
		Intent intent = new Intent(context, CommentSendActivity.class);
		intent.setAction(action);
		intent.putExtra(EXTRA_ID, id);
		intent.putExtra(EXTRA_REPLY_COMMENT, replyComment);
		intent.putExtra(EXTRA_COMMENT_CONTENT, commentContent);
		intent.putExtra(EXTRA_IMAGE_PATH, imagePath);

		context.startActivityForResult(intent, requestCode);
	}
}
