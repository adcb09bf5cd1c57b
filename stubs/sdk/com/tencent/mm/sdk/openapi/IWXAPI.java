package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/**
 * Stand-in for the WeChat SDK's IWXAPI: the app's link to WeChat (made by WXAPIFactory).
 */
public interface IWXAPI {

	/** 将应用注册到微信 */
	boolean registerApp(String appId);

	/** 微信支持的 API 版本 */
	int getWXAppSupportAPI();

	/** 发送请求给微信；返回是否已发出 */
	boolean sendReq(BaseReq req);

	/** 处理微信打开本应用时带回的结果；是微信的结果时回调 handler 并返回 true */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
