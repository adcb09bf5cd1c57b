package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's BaseReq: a request sent to WeChat, told apart by its transaction.
 */
public class BaseReq {
	public String transaction;
}
