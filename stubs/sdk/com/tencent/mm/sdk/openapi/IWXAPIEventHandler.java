package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's IWXAPIEventHandler: receives, through IWXAPI.handleIntent, a
 * request from WeChat (onReq) or WeChat's answer to a request the app sent (onResp).
 */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
