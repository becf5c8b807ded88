/*
 * Carries what one share sends from the screen that builds it to CommonShareTools, which picks out
 * the fields each channel uses.
 */
package com.garrilor.goform.bean;

import android.graphics.Bitmap;

/**
 * What one share sends: a title (name), the message text, a link to a file to download, a web
 * page URL, a local file and a thumbnail. Each channel uses the parts it can carry.
 */
public class ShareInfo {
	private String link;
	private String name;
	private String message;
	/**
	 * Starts as empty rather than null, so the isEmpty check in CommonShareTools takes the
	 * non-link path when no web page is set; the other fields start as null.
	 */
	private String webUrl = "";
	private String filePath;
	private Bitmap thumbData;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public Bitmap getThumbData() {
		return thumbData;
	}

	public void setThumbData(Bitmap thumbData) {
		this.thumbData = thumbData;
	}
}
