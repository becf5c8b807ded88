/*
 * Routes a ShareInfo to the channel numbered by the caller: the system share chooser, the WeChat
 * helper, or the Umeng share call. The Umeng result comes back on a handler that shows a success
 * toast. Type 2 and unknown numbers do nothing.
 */
package com.garrilor.goform.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.garrilor.goform.R;
import com.garrilor.goform.bean.ShareInfo;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;

/**
 * Sends a ShareInfo to one channel: 1 = an app picked from the system chooser, 3 = a WeChat
 * friend, 4 = WeChat Moments, 5 = Tencent Weibo.
 */
public class CommonShareTools {
	private final Activity activity;
	private final ShareToWeixinHelper weixinHelper;

	/** Receives the Umeng share result; what == 0 is a success. */
	@SuppressLint("HandlerLeak")
	private final Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any other what value is ignored, so a failed or cancelled share shows nothing.
			if (msg.what == 0) {
				Toast.makeText(activity, R.string.share_succes, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Must run on a thread with a Looper, such as the main thread, because the handler field uses
	 * the no-argument Handler constructor, which binds to the current thread's Looper.
	 */
	public CommonShareTools(Activity activity) {
		this.activity = activity;
		this.weixinHelper = new ShareToWeixinHelper(activity);
	}

	/**
	 * For WeChat a web page URL shares as a link card; otherwise the helper sends the message text,
	 * or (friends only) downloads the link and sends the file.
	 */
	public void shareMsg(int type, ShareInfo info) {
		switch (type) {
		case 1:
			shareToLocalApp(info);
			break;
		case 3:
			// The link-card path is taken only when a web page URL is set; ShareInfo defaults it
			// to an empty string.
			if (!TextUtils.isEmpty(info.getWebUrl())) {
				weixinHelper.shareToWeixinProcess(info);
			} else {
				weixinHelper.shareToWeixin(info);
			}
			break;
		case 4:
			if (!TextUtils.isEmpty(info.getWebUrl())) {
				weixinHelper.shareToWeixinPyqProcess(info);
			} else {
				weixinHelper.shareToWeixinPyq(info);
			}
			break;
		case 5:
			UmengLoginAndShare.textAndPicShare(SHARE_MEDIA.TENCENT, activity, info, shareHandler);
			break;
		default:
			break;
		}
	}

	/**
	 * Attaches the file at getFilePath() when it exists, and always the message text.
	 */
	private void shareToLocalApp(ShareInfo info) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, info.getName());
		intent.putExtra(Intent.EXTRA_TEXT, info.getMessage());
		File file = TextUtils.isEmpty(info.getFilePath()) ? null : new File(info.getFilePath());
		if (file != null && file.exists()) {
			String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
			String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
			intent.setType(mime != null ? mime : "*/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			// A null or empty path and a path to a deleted file both land here.
			intent.setType("text/plain");
		}
		// The chooser asks every time instead of using a default app for ACTION_SEND.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}
}
