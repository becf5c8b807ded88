/*
 * Posts a reply to a topic as a multipart form, where each value is its own form field rather than
 * being wrapped in a JSON reqdata field. The constructor fixes the endpoint path and stores the
 * reply fields. getRequestParams turns those fields into form fields, with an optional parent
 * reply id and image file, and getHttpRequestType selects POST.
 */
package com.garrilor.goform.net.api;

import android.text.TextUtils;
import android.util.Log;

import com.garrilor.goform.GoFormApplication;
import com.garrilor.goform.net.BaseServerAPI;
import com.garrilor.sdk.net.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

public class AddCommentAPI extends BaseServerAPI {

	int objectId;
	String type;
	int replyId;
	String content;
	String imagePath;
	
	public AddCommentAPI(int objectId, String type, int replyId, String content, String imagePath) {
		super("goformbbs/bbs/reply");
		this.objectId = objectId;
		this.type = type;
		this.replyId = replyId;
		this.content = content;
		this.imagePath = imagePath;
	}

	@Override
	protected RequestParams getRequestParams() {
		RequestParams rp = new RequestParams();
		// Multipart encoding is switched on so that the optional image file can travel with the
		// text fields.
		rp.userMultipartEntity(true);
		rp.put("topic_id", String.valueOf(objectId));
		rp.put("type", type);
		rp.put("uuid", GoFormApplication.getInst().getCurrentId());
		rp.put("reply_content", content);
		// A replyId of 0 sends no parent_reply_id field; any other value, such as 15, is sent as
		// the string "15".
		if(replyId!=0){
			rp.put("parent_reply_id", String.valueOf(replyId));
		}
		try {
			// A null or empty path attaches no file. If put throws FileNotFoundException, the
			// trace is printed and the request is returned without the file.
			if(!TextUtils.isEmpty(imagePath)){
				rp.put("file", new File(imagePath));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.d("hjx", "request =="+rp.toString());
		return rp;
	}

	@Override
	protected int getHttpRequestType() {
		return HTTP_REQUEST_TYPE_POST;
	}

}
