/*
 * Share screen that sends the text in "shareContent" to Sina Weibo, QQ, a WeChat chat, the WeChat
 * timeline or SMS. The text falls back to a default string when the extra is empty. On open it
 * pops up a short menu, whose clicks are mapped onto the same views as the full list. For every
 * target except SMS, a confirm dialog lets the user edit the text first, then share sends it
 * through that target's SDK. Results come back through onResp for WeChat, through listener
 * callbacks for Weibo and QQ, or through onActivityResult, and each is shown as a toast. When
 * WeChat reopens this screen with its reply, initViews handles it and finishes at once.
 */
package com.syvafen.lhyz.wxapi;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.news.NewsSharePopupWindow;
import com.syvafen.lhyz.util.AccessTokenKeeper;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

/**
 * 分享界面：把 "shareContent" 分享到新浪微博、QQ、微信好友、微信朋友圈或短信，结果以提示告知。
 * 也是微信回调的入口（微信按包名.wxapi.WXEntryActivity 返回分享结果）
 */
public class WXEntryActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

	/** 与 LHYZApplication、LoginActivity 中相同 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String SINA_APP_KEY = "YOUR_SINA_APP_KEY";
	private static final String SINA_REDIRECT_URL = "http://www.news-portal.example/ad/app/";
	private static final String SINA_SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,"
			+ "friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	/** 支持分享到朋友圈的最低微信版本 */
	private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	/** 微博最多字数 */
	private static final int MAX_WEIBO_LENGTH = 140;

	/** 分享目标 */
	private static final int TARGET_SINA = 0;
	private static final int TARGET_QQ = 1;
	private static final int TARGET_WECHAT = 2;
	private static final int TARGET_FRIEND_CIRCLE = 3;

	/** 分享内容 */
	private String shareContent;

	private IWXAPI api;

	private Tencent mTencent;

	/**
	 * Kept as a field because the Weibo SSO result arrives in onActivityResult, which forwards it
	 * to this handler.
	 */
	private SsoHandler mSsoHandler;

	private View sinaView;
	private View qqView;
	private View wechatView;
	private View friendCircleView;
	private View smsView;

	/** 常用分享方式弹出窗：微信好友、朋友圈、新浪微博 */
	private NewsSharePopupWindow newsSharePopupWindow;

	@Override
	public int getActivityLayout() {
		return R.layout.share_layout;
	}

	@Override
	public void getBundle() {
		shareContent = getIntent().getStringExtra("shareContent");
		if (TextUtils.isEmpty(shareContent)) {
			shareContent = getString(R.string.share_content);
		}
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, getString(R.string.share_to), null, false, true);
		sinaView = findViewById(R.id.share_sina_layout);
		qqView = findViewById(R.id.share_tencent_layout);
		wechatView = findViewById(R.id.share_wechat_layout);
		friendCircleView = findViewById(R.id.share_friend_cilcle_layout);
		smsView = findViewById(R.id.share_sms_layout);
		// The WeChat and QQ API objects are created before handleIntent because onClick,
		// onNewIntent and onActivityResult all use them.
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		// 微信返回分享结果时打开的本界面，提示结果后关闭
		if (api.handleIntent(getIntent(), this)) {
			finish();
		} else {
			// 打开时先弹出常用的分享方式，取消后可在列表中选其他方式
			newsSharePopupWindow = new NewsSharePopupWindow(this, R.layout.news_share_popwindow, this);
			// The popup is posted so that it is shown after the window is attached. The
			// isFinishing check skips it if the screen is already closing.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						newsSharePopupWindow.showWindow(sinaView);
					}
				}
			});
		}
	}

	@Override
	public void bindListener() {
		sinaView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		wechatView.setOnClickListener(this);
		friendCircleView.setOnClickListener(this);
		smsView.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before the WeChat reply in it
		// is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onClick(View v) {
		// The popup is dismissed on every click, whether or not the click came from the popup
		// itself.
		if (newsSharePopupWindow != null) {
			newsSharePopupWindow.dismissWindow();
		}
		// 弹出窗中的分享方式与列表中的相同
		if (v.getId() == R.id.news_share_weixin_layout) {
			v = wechatView;
		} else if (v.getId() == R.id.news_share_pengyou_layout) {
			v = friendCircleView;
		} else if (v.getId() == R.id.news_share_sina_layout) {
			v = sinaView;
		}
		if (v == sinaView) {
			showShareDialog(TARGET_SINA, R.drawable.ysh_sina_ico, R.string.share_sina);
		} else if (v == qqView) {
			showShareDialog(TARGET_QQ, R.drawable.qq_icon, R.string.share_tencent);
		} else if (v == wechatView) {
			showShareDialog(TARGET_WECHAT, R.drawable.weixin_icon, R.string.share_wechat);
		} else if (v == friendCircleView) {
			// getWXAppSupportAPI reports the installed WeChat's API level, and timeline sharing is
			// refused below TIMELINE_SUPPORTED_SDK_INT.
			if (api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_SDK_INT) {
				showToast(getString(R.string.share_friend_circle_not_support));
			} else {
				showShareDialog(TARGET_FRIEND_CIRCLE, R.drawable.pengyou_icon, R.string.share_friend_circle);
			}
		} else if (v == smsView) {
			// SMS goes straight to the system SMS app with no recipient and no confirm dialog. A
			// device with no app for smsto gets a failure toast.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", shareContent);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				showToast(getString(R.string.share_failure));
			}
		}
	}

	/**
	 * 分享前确认：显示目标，可修改内容
	 */
	private void showShareDialog(final int target, int iconRes, int nameRes) {
		final Dialog dialog = new Dialog(mContext);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.share);
		((ImageView) dialog.findViewById(R.id.share_app_icon)).setImageResource(iconRes);
		((TextView) dialog.findViewById(R.id.share_app_name)).setText(nameRes);
		final EditText editText = (EditText) dialog.findViewById(R.id.share_edit_content);
		editText.setText(shareContent);
		dialog.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.share_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed and checked on confirm. An empty text or one too long for
				// Weibo shows a toast and leaves the dialog open for editing.
				String content = editText.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					showToast(getString(R.string.share_not_null));
					return;
				}
				// The limit counts Java chars, so 141 chars is refused and 140 passes. Only the
				// Weibo target is limited.
				if (target == TARGET_SINA && content.length() > MAX_WEIBO_LENGTH) {
					showToast(getString(R.string.share_not_too_long));
					return;
				}
				dialog.dismiss();
				// Only the edited text from the dialog is shared; the shareContent field keeps its
				// original value.
				share(target, content);
			}
		});
		dialog.show();
	}

	private void share(int target, String content) {
		switch (target) {
		case TARGET_SINA:
			shareToSina(content);
			break;
		case TARGET_QQ:
			shareToQQ(content);
			break;
		case TARGET_WECHAT:
			shareToWeChat(content, SendMessageToWX.Req.WXSceneSession);
			break;
		case TARGET_FRIEND_CIRCLE:
			shareToWeChat(content, SendMessageToWX.Req.WXSceneTimeline);
			break;
		default:
			break;
		}
	}

	/****************************** 微信 ******************************/

	/**
	 * 发给微信，结果由微信回调 onResp
	 */
	private void shareToWeChat(String content, int scene) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = content;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each WeChat request a transaction string.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		req.scene = scene;
		// A false result from sendReq gives an immediate failure toast. Otherwise the result
		// arrives later through onResp.
		if (!api.sendReq(req)) {
			showToast(getString(R.string.share_failure));
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Every code other than ERR_OK, including a user cancel, is shown as a failure.
		showToast(getString(resp.errCode == BaseResp.ErrCode.ERR_OK ? R.string.share_success : R.string.share_failure));
	}

	/****************************** 新浪微博 ******************************/

	/**
	 * 授权后发一条微博
	 */
	private void shareToSina(final String content) {
		WeiboAuth weiboAuth = new WeiboAuth(this, SINA_APP_KEY, SINA_REDIRECT_URL, SINA_SCOPE);
		mSsoHandler = new SsoHandler(this, weiboAuth);
		mSsoHandler.authorize(new WeiboAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				// An invalid token ends with an OAuth failure toast and nothing is posted. A valid
				// one is saved through AccessTokenKeeper before posting the status.
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (!token.isSessionValid()) {
					showToast(getString(R.string.share_oauth_failure));
					return;
				}
				AccessTokenKeeper.writeSinaAccessToken(mContext, token);
				// The status is posted with the token just obtained. Its result callback goes
				// through showResultOnUiThread.
				new StatusesAPI(token).update(content, null, null, new RequestListener() {
					@Override
					public void onComplete(String response) {
						showResultOnUiThread(R.string.share_success);
					}

					@Override
					public void onWeiboException(WeiboException e) {
						showResultOnUiThread(R.string.share_failure);
					}
				});
			}

			@Override
			public void onWeiboException(WeiboException e) {
				showToast(getString(R.string.share_oauth_failure));
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/****************************** QQ ******************************/

	private void shareToQQ(String content) {
		// QQShare 的参数：默认图文类型，标题、摘要
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", getString(R.string.app_name));
		params.putString("summary", content);
		// Success or error is shown as a toast through the UI thread. A cancel from the QQ share
		// shows nothing.
		mTencent.shareToQQ(this, params, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				showResultOnUiThread(R.string.share_success);
			}

			@Override
			public void onError(UiError e) {
				showResultOnUiThread(R.string.share_failure);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 微博、QQ 的回调可能不在主线程
	 */
	private void showResultOnUiThread(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast(getString(resId));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新浪 SSO 授权与 QQ 分享的回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		mTencent.onActivityResult(requestCode, resultCode, data);
	}
}
