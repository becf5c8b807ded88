/*
 * Stand-in for the WeChat SDK's shared message: a media object (text, web page or file), a
 * thumbnail, a title and a description.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	/** What a message carries: WXTextObject, WXWebpageObject or WXFileObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
	public String title;
	public String description;
}
