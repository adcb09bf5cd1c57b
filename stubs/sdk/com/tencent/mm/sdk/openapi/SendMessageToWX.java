package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's SendMessageToWX: Req sends a message to a chat (WXSceneSession)
 * or to the friend circle (WXSceneTimeline).
 */
public class SendMessageToWX {

	/** 发送消息的请求 */
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
