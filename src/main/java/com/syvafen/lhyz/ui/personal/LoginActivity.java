/*
 * Signs a user in by phone and password or through QQ or Weibo authorization, then saves the
 * returned user and closes. The phone path validates the fields and posts them. Each third-party
 * path either reuses a token stored in shared preferences or starts the SDK's authorization, whose
 * callback stores the new token and posts it. Both request methods set loginType before posting
 * and share loginHandler. That handler closes the progress dialog and passes success to
 * login(LoginResp), where loginType decides whether the phone and password are saved with the
 * user.
 */
package com.syvafen.lhyz.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.LoginResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.AccessTokenKeeper;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录（手机号登录及第三方认证授权登录）
 */
public class LoginActivity extends BaseActivity implements OnClickListener {
	/** 新浪SSO授权 */
	private SsoHandler mSsoHandler;
	// QQ认证
	public static QQAuth mQQAuth;
	/**
	 * Tencent instance that starts QQ login and receives its activity results in onActivityResult.
	 */
	private Tencent mTencent;

	// 新浪认证
	private WeiboAuth mWeiboAuth;
	/**
	 * Weibo token from the last authorization in this activity; it stays null until
	 * AuthListener.onComplete sets it.
	 */
	private Oauth2AccessToken mAccessToken;

	private View rightView = null;
	private LinearLayout forgetPasswordView = null;
	private TextView forgetPasswordTextView = null;
	private RelativeLayout qqView = null;
	private RelativeLayout sinaView = null;
	private EditText telphoneEditText = null;
	private EditText passwordEditText = null;
	private LinearLayout checkBoxLayout = null;
	private Button loginButton = null;
	private CheckBox rememberCheckBox = null;

	/**
	 * Phone and password last submitted, kept so that login(LoginResp) can attach them to the
	 * saved user after a phone login.
	 */
	private String telphone = "";
	private String password = "";
	/**
	 * Holds "1" for a phone login and "2" for a third-party login; the two request methods set it,
	 * and it is read when the response arrives.
	 */
	private String loginType = "";
	/**
	 * Previously saved user, read once when the activity is created, used to prefill the form.
	 */
	private UserItem loginUserItem = LHYZApplication.getInstance().loginUserItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData writes into the form views, so they must be assigned by the time super.onCreate
		// returns, or the calls below would hit null.
		initData();
		initAuth();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this, getResources().getString(R.string.ysh_login), getResources().getString(
				R.string.ysh_register), false, false);
		rightView = (View) findViewById(R.id.common_title_right);
		forgetPasswordView = (LinearLayout) findViewById(R.id.forget_password_view);
		forgetPasswordTextView = (TextView) findViewById(R.id.forget_password_textview);
		qqView = (RelativeLayout) findViewById(R.id.qq_layout);
		sinaView = (RelativeLayout) findViewById(R.id.sina_layout);
		telphoneEditText = (EditText) findViewById(R.id.login_telphone_edittext);
		passwordEditText = (EditText) findViewById(R.id.login_password_edittext);
		loginButton = (Button) findViewById(R.id.login_submit_button);
		rememberCheckBox = (CheckBox) findViewById(R.id.login_remember_checkbox);
		checkBoxLayout = (LinearLayout) findViewById(R.id.chekbox_layout);
	}

	private void initData() {
		if (loginUserItem != null) {
			String rember = loginUserItem.getRememberPwd();
			String telphone = loginUserItem.getTelphone();
			String password = loginUserItem.getPassword();
			// A remember flag of "0" fills only the phone number and "1" fills the password too;
			// any other value leaves the form untouched.
			if (rember.equals("0")) {
				rememberCheckBox.setChecked(false);
				telphoneEditText.setText(telphone);
				passwordEditText.setText("");
			}
			if (rember.equals("1")) {
				rememberCheckBox.setChecked(true);
				telphoneEditText.setText(telphone);
				passwordEditText.setText(password);
			}
		}
	}

	private void initAuth() {

		// 新浪
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://www.news-portal.example/ad/app/",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// QQ
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this.getApplicationContext());
	}

	@Override
	public void bindListener() {
		rightView.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
		qqView.setOnClickListener(this);
		sinaView.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		checkBoxLayout.setOnClickListener(this);
		forgetPasswordTextView.setOnClickListener(this);
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void getBundle() {

	}

	@Override
	public int getActivityLayout() {
		return R.layout.login_activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.common_title_right:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.chekbox_layout:
			if (rememberCheckBox.isChecked()) {
				rememberCheckBox.setChecked(false);
			} else {
				rememberCheckBox.setChecked(true);
			}
			break;
		case R.id.forget_password_textview:
			intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_submit_button:
			telphone = telphoneEditText.getText().toString().trim();
			password = passwordEditText.getText().toString().trim();
			// Checks run in order (empty phone, malformed phone, empty password) and only the
			// first failure is reported; the request is sent only when all three pass.
			if (StringUtil.isEmpty(telphone)) {
				showToast(getString(R.string.ysh_telphone_empty));
			} else if (Util.isPhone(telphone) == false) {
				showToast(getString(R.string.publish_info_phone_check_toast));
			} else if (StringUtil.isEmpty(password)) {
				showToast(getString(R.string.ysh_password_empty));
			} else {
				login(telphone, password);
			}
			break;
		case R.id.qq_layout:
			// When the QQ session is not valid a fresh login starts; otherwise, including when
			// mQQAuth is null, a stored token or openid is tried first.
			if (mQQAuth != null && !mQQAuth.isSessionValid()) {
				mTencent.login(this, "all", new BaseUiListener());
			} else {
				SharedPreferences pref = getSharedPreferences("sp_qq", Context.MODE_APPEND);
				String token = pref.getString("access_token_qq", "");
				String openid = pref.getString("uid_qq", "");
				// One non-empty value is enough to try the stored pair; a new QQ login starts only
				// when both are empty.
				if (!"".equals(token) || !"".equals(openid)) {
					loginOther(token, openid, 0);
				} else {
					mTencent.login(this, "all", new BaseUiListener());
				}
			}
			break;
		case R.id.sina_layout:
			// Before any Weibo authorization in this activity mAccessToken is null, so the first
			// tap takes the else branch and tries the stored token before authorizing.
			if (mAccessToken != null && !mAccessToken.isSessionValid()) {
				mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
				mSsoHandler.authorize(new AuthListener());
			} else {
				SharedPreferences pref = getSharedPreferences("sp_sina", Context.MODE_APPEND);
				String token = pref.getString("access_token_sina", "");
				String uid = pref.getString("uid_sina", "");
				if (!"".equals(token) || !"".equals(uid)) {
					loginOther(token, uid, 1);
				} else {
					mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
					mSsoHandler.authorize(new AuthListener());
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows success and finishes even when the response carries no user, in which case nothing is
	 * saved.
	 */
	private void login(LoginResp resp) {
		UserItem item = resp.getUserItem();
		showToast(getString(R.string.ysh_login_success));
		if (item != null) {
			// Only a phone login stores the typed phone and password; a third-party login keeps
			// whatever the response carried.
			if (loginType.equals("1")) {// 普通登录
				item.setTelphone(telphone);
				item.setPassword(password);
			}
			item.setLoginType(loginType);
			// The checkbox is read at save time, so a change made after the form was prefilled
			// takes effect here.
			LoginUtil.saveLoginInfo(LoginActivity.this, item, rememberCheckBox.isChecked());
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to the Weibo SSO handler when one has been created and always to Tencent, so
		// a pending authorization from either SDK can reach its listener.
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// QQ回调函数
		mTencent.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 新浪微博认证授权回调类，授权成功后保存 Token 并进行第三方登录。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// The parsed token is kept in mAccessToken even when it is invalid, so the next Weibo
			// tap goes straight back to authorization instead of trying stored values.
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeSinaAccessToken(LoginActivity.this, mAccessToken);
				showToast(getString(R.string.ysh_sina_auth_success));
				loginOther(mAccessToken.getToken(), mAccessToken.getUid(), 1);
			} else {
				// 授权失败，提示错误码
				String code = values.getString("code");
				String message = getString(R.string.ysh_sina_auth_error);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\n" + getString(R.string.ysh_result_code) + code;
				}
				showToast(message);
			}
		}

		@Override
		public void onCancel() {
			showToast(getString(R.string.ysh_sina_auth_cancel));
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast(getString(R.string.ysh_auth_exception) + " " + e.getMessage());
		}
	}

	// QQ授权回调
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			showToast(getString(R.string.ysh_qq_auth_success));
			doComplete((JSONObject) response);
		}

		/**
		 * Reads openid, access_token and expires_in from the QQ response, stores them and logs in
		 * with type 0; if any key is missing, the JSONException ends the attempt quietly and no
		 * request is sent.
		 */
		protected void doComplete(JSONObject values) {
			try {
				String openidString = values.getString("openid");
				String token = values.getString("access_token");
				String expires = values.getString("expires_in");
				AccessTokenKeeper.writeQQAccessToken(LoginActivity.this, token, openidString, expires);
				loginOther(token, openidString, 0);
			} catch (JSONException e) {
			}
		}

		@Override
		public void onError(UiError e) {
			showToast(getString(R.string.ysh_qq_auth_error) + e.errorDetail);
		}

		@Override
		public void onCancel() {
			showToast(getString(R.string.ysh_qq_auth_cancel));
		}
	}

	/**
	 * 使用第三方授权得到的 token 和 openId 登录
	 * 
	 * @param token
	 *            第三方 access_token
	 * @param openId
	 *            第三方用户ID
	 * @param type
	 *            0:qq；1:sina
	 */
	private void loginOther(String token, String openId, int type) {
		// Marks the pending response as third-party, so login(LoginResp) skips storing a phone and
		// password.
		loginType = "2";
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("type", type); // 0:qq；1：sina
		reqMap.put("token", token);
		reqMap.put("openid", openId);
		reqMap.put("dev_type", "0");
		// The dialog opened here is closed in loginHandler.handleMessage before the result is
		// dispatched.
		ProgressUtil.showProgressDialog(this, getString(R.string.ysh_submit_login));
		HttpRequestUtil.sendHttpPostRequest(this, "thirdlogin/thirdlogin", reqMap, LoginResp.class,
				loginHandler);
	}

	private void login(String telphone, String password) {
		// Marks the pending response as a phone login, so the typed credentials are saved with the
		// user.
		loginType = "1";
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("phone", telphone);
		reqMap.put("password", password);
		reqMap.put("dev_type", "0");
		ProgressUtil.showProgressDialog(this, getString(R.string.ysh_submit_login));
		HttpRequestUtil.sendHttpPostRequest(this, "user/login", reqMap, LoginResp.class,
				loginHandler);
	}

	private NetHandler loginHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// Closing the dialog before super dispatches means it closes for every outcome that
			// reaches this handler.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			LoginResp resp = (LoginResp) msg.obj;
			login(resp);
		};

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			// A failed login only shows the server message and leaves the activity open for
			// another attempt.
			Toast.makeText(LoginActivity.this.mContext, errMsg, Toast.LENGTH_SHORT).show();
		};
	};

}
