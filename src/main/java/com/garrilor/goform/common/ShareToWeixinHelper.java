/*
 * Sends content to WeChat through its open SDK as a web page link, plain text, or a file
 * downloaded first, to either a single chat (WXSceneSession) or the timeline (WXSceneTimeline).
 * Each public method builds a WXMediaMessage and wraps it in a SendMessageToWX.Req with a
 * time-based transaction id from buildTransaction. It recreates the shared api field and sends the
 * request through it. For a file, FileDownloadManager runs asynchronously, with a progress dialog
 * held in loadingdialog shown before the download and dismissed in its callback. When the SDK
 * reports a failed send, a toast tells the user WeChat is not installed.
 */
package com.garrilor.goform.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import com.garrilor.goform.Constants;
import com.garrilor.goform.R;
import com.garrilor.goform.bean.ShareInfo;
import com.garrilor.goform.widget.ProgressiveDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class ShareToWeixinHelper {
	public static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public static final String WEIXIN_APPSECRET = "YOUR_WEIXIN_APP_SECRET";
	/**
	 * Recreated and registered at the start of every share method; the download callback in
	 * shareToWeixin reads this field when it fires, so it sees whichever instance the latest call
	 * created.
	 */
	private IWXAPI api;
	private Context context;
	/**
	 * Created on the first showProgressDialog call and reused afterwards; dismissProgressDialog
	 * does nothing until then.
	 */
	ProgressiveDialog loadingdialog;

	private final String Tag = "ShareToWeixinHelper";

	public ShareToWeixinHelper(Context context) {
		this.context = context;

	}

	/**
	 * Re-reads an ISO-8859-1 string as UTF-8.
	 */
	private String decodePercent(String percentEncodedURL) {
		String decodedURL = null;
		try {
			decodedURL = new String(percentEncodedURL.getBytes("ISO-8859-1"),
					"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return decodedURL;
	}

	protected void showProgressDialog() {
		if (loadingdialog == null) {
			loadingdialog = new ProgressiveDialog(context);
		}
		// Any exception from show is swallowed, so a dialog that cannot be shown never stops the
		// share that follows.
		try {
			loadingdialog.show();
		} catch (Exception e) {

		}

	}

	protected void dismissProgressDialog() {
		if (loadingdialog != null) {

			try {
				loadingdialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 微信好友链接分享
	 */
	public void shareToWeixinProcess(ShareInfo info) {

		// The API object is created and registered with the app ID on each call rather than once
		// in the constructor.
		api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
		api.registerApp(WEIXIN_APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.getWebUrl();
		WXMediaMessage msg = new WXMediaMessage();

		msg.mediaObject = webpage;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The thumbnail is optional; without it thumbData stays unset and only the title,
		// description and URL are sent.
		if (info.getThumbData() != null) {
			info.getThumbData().compress(Bitmap.CompressFormat.PNG, 100, baos);
			msg.thumbData = baos.toByteArray();
		}
		msg.title = info.getName();
		msg.description = info.getMessage();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		// A false result from sendReq is taken to mean WeChat is missing and the user gets a
		// toast; nothing is returned to the caller.
		boolean res = api.sendReq(req);
		if (!res) {
			Toast.makeText(context, R.string.share_no_install_weixin,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * 好友分享
	 */
	public void shareToWeixin(ShareInfo info) {

		api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
		api.registerApp(WEIXIN_APP_ID);
		// This text message is only sent in the else branch; when a link is present the shared
		// payload is the downloaded file instead.
		WXMediaMessage msg = new WXMediaMessage();

		// 分享文本内容
		WXTextObject textObj = new WXTextObject();
		textObj.text = info.getMessage();
		msg.mediaObject = textObj;

		String link = info.getLink();

		if (link != null && !link.isEmpty()) {
			GoLog.d("link=" + link);

			// The dialog stays up until the download callback or the catch block below dismisses
			// it.
			showProgressDialog();
			try {

				// validates the link; throws on a malformed URL
				new URL(link);

				int pos = link.lastIndexOf("/");
				final String name = link.substring(pos + 1, link.length());

				GoLog.d(name);

				FileDownloadManager downloadManager = FileDownloadManager
						.getInstance();

				downloadManager.startDownloadFile(link, name,
						new FileDownloadManager.OnDownloadFinishedListener() {

							@Override
							public void onFinished(String url, int status, String filepath) {

								// Only RESULT_OK sends anything; for any other status the dialog
								// is just closed and the share ends without a message.
								dismissProgressDialog();
								switch (status) {
								case FileDownloadManager.RESULT_OK:

									WXFileObject fileObject = new WXFileObject();
									filepath = filepath.substring(7);

									// The path handed to WeChat is rebuilt from the public
									// external directory, the cache share path and the name taken
									// from the link, not from the path the downloader reported.
									File file = Environment
											.getExternalStoragePublicDirectory(Constants.CACHE_SHAREFILE_PATH
													+ "/" + name);
									filepath = file.getAbsolutePath();

									fileObject.filePath = filepath;
									GoLog.d(info.getFilePath());
									GoLog.d("fileObj.filePath="
											+ fileObject.filePath);

									WXMediaMessage mediaMsg = new WXMediaMessage();
									mediaMsg.mediaObject = fileObject;
									mediaMsg.title = info.getMessage();
									mediaMsg.description = info.getMessage();
									SendMessageToWX.Req req = new SendMessageToWX.Req();
									req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
									req.message = mediaMsg;
									req.scene = SendMessageToWX.Req.WXSceneSession;
									// Uses the api field as it is when the download finishes, not
									// a local copy from the start of this call.
									boolean res = api.sendReq(req);
									if (!res) {
										Toast.makeText(context,
												R.string.share_no_install_weixin,
												Toast.LENGTH_LONG).show();
									}

									break;

								}

							}

						});

			} catch (Exception e) {
				// A malformed URL or any failure while starting the download lands here and closes
				// the dialog so it is not left on screen.
				e.printStackTrace();
				dismissProgressDialog();
			}

		} else {

			// With no link, plain text is sent and the message doubles as title and description.
			msg.title = info.getMessage();
			msg.description = info.getMessage();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			boolean res = api.sendReq(req);
			if (!res) {
				Toast.makeText(context, R.string.share_no_install_weixin,
						Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * The id is the type prefix plus the current time in milliseconds, e.g. "text" at 123456 ms
	 * gives "text123456"; a null type yields the bare number, and two calls in the same
	 * millisecond get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	};

	/**
	 * 微信朋友圈链接分享
	 */
	public void shareToWeixinPyqProcess(ShareInfo info) {

		// Same steps as shareToWeixinProcess except the scene, which is WXSceneTimeline instead of
		// WXSceneSession.
		api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
		api.registerApp(WEIXIN_APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.getWebUrl();
		WXMediaMessage msg = new WXMediaMessage();

		msg.mediaObject = webpage;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (info.getThumbData() != null) {
			info.getThumbData().compress(Bitmap.CompressFormat.PNG, 100, baos);
			msg.thumbData = baos.toByteArray();
		}
		msg.title = info.getName();
		msg.description = info.getMessage();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		boolean res = api.sendReq(req);
		if (!res) {
			Toast.makeText(context, R.string.share_no_install_weixin,
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 微信朋友圈分享文本
	 */
	public void shareToWeixinPyq(ShareInfo info) {

		// Text-only counterpart for the timeline scene; unlike shareToWeixin it never checks for a
		// link or downloads anything.
		api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID);
		api.registerApp(WEIXIN_APP_ID);

		WXMediaMessage mediaMsg = new WXMediaMessage();

		WXTextObject textObj = new WXTextObject();
		textObj.text = info.getMessage();
		mediaMsg.mediaObject = textObj;
		mediaMsg.title = info.getMessage();
		mediaMsg.description = info.getMessage();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = mediaMsg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		boolean res = api.sendReq(req);
		if (!res) {
			Toast.makeText(context, R.string.share_no_install_weixin,
					Toast.LENGTH_LONG).show();
		}

	};

}
