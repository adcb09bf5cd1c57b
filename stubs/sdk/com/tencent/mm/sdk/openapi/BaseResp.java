package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, with its error code
 * (ErrCode.ERR_OK when it was done) and the request's transaction.
 */
public class BaseResp {
	public int errCode;
	public String transaction;

	/** 错误码 */
	public static class ErrCode {
		public static final int ERR_OK = 0;
	}
}
