package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: makes an IWXAPI for an app id. No WeChat client is
 * reached: registering is accepted, every request is accepted, and the answer (ERR_OK) comes
 * back as WeChat does it, by opening the app's PACKAGE.wxapi.WXEntryActivity with an intent that
 * handleIntent reads.
 */
public class WXAPIFactory {
	/** 微信支持的 API 版本：本替身支持发到朋友圈 */
	private static final int SUPPORT_API = 0x21020001;
	private static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
	private static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		final Context appContext = context.getApplicationContext();
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				final Intent answer = new Intent();
				answer.setClassName(appContext, appContext.getPackageName() + ".wxapi.WXEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				answer.putExtra(EXTRA_TRANSACTION, req.transaction);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						appContext.startActivity(answer);
					}
				});
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
