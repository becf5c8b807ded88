/*
 * Stand-in for the WeChat SDK's file content of a shared message.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
	public String filePath;
}
