package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: a message sent to WeChat; the app sends text only.
 */
public class WXMediaMessage {
	public WXTextObject mediaObject;
	public String description;
}
