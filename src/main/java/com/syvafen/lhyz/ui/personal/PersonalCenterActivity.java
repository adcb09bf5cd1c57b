/*
 * Personal centre screen: it shows the user's avatar, display name and intro when logged in, or a
 * login button and placeholder text when not, and routes each menu row to its screen. initData
 * rebuilds that header from LHYZApplication's loginUserItem on every onResume, so changes made on
 * other screens appear when the user comes back. onClick compares the clicked view with the stored
 * fields, and seven of the rows check LoginUtil.isLogin first, sending a logged-out user to
 * LoginActivity with a toast instead. Logout posts the uid to "user/loginout" through
 * logoutHandler and clears the local session straight away.
 */
package com.syvafen.lhyz.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.ImageItem;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.life.LifeMainActivity;
import com.syvafen.lhyz.ui.news.NewsSharePopupWindow;
import com.syvafen.lhyz.ui.personal.dynamic.DynamicListActivity;
import com.syvafen.lhyz.ui.personal.event.EventListActivity;
import com.syvafen.lhyz.ui.personal.integral.IntegralCenterActivity;
import com.syvafen.lhyz.ui.personal.integral.MyExchageActivity;
import com.syvafen.lhyz.ui.personal.integral.MyIntegralActivity;
import com.syvafen.lhyz.ui.setting.SettingActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;
import com.syvafen.lhyz.wxapi.WXEntryActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心页面
 */
public class PersonalCenterActivity extends BaseActivity implements View.OnClickListener {

	/** 分享弹出窗口 */
	private NewsSharePopupWindow newsSharePopupWindow;

	/** 用户信息布局 */
	private LinearLayout userLayout = null;
	/** 用户头像 */
	private ImageView headerImageView = null;
	/** 登录按钮 */
	private Button loginButton = null;
	/** 箭头按钮 */
	private ImageView arrowImageView = null;
	/** 设置按钮 */
	private LinearLayout settingView = null;

	/** 用户昵称 */
	private TextView nikenameTextView = null;
	/** 欢迎词 */
	private TextView welcomeTextView = null;
	/** 我的商家 */
	private TextView myshopTextView = null;

	/** 我的活动 */
	private LinearLayout myCallView = null;
	/** 好友活动 */
	private LinearLayout friendCallView = null;
	/** 积分商城 */
	private LinearLayout integralMallView = null;
	/** 我的积分 */
	private LinearLayout myIntegralView = null;
	/** 我的优惠卷 */
	private LinearLayout mycouponView = null;
	/** 我的动态 */
	private LinearLayout myDynamicView = null;
	/** 我的兑换 */
	private LinearLayout myConvertView = null;
	/** 消息 */
	private LinearLayout messageView = null;
	/** 我的生活 */
	private LinearLayout myLifeView = null;
	/** 推荐好友 */
	private LinearLayout shareSoftView = null;

	/**
	 * Refreshed from loginUserItem by initData only while a user is logged in; the logged-out
	 * branch leaves it as it was.
	 */
	private String verify = "";

	/** 普通图片设置 */
	private DisplayImageOptions options = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Built in onCreate, which runs before onResume, so initData finds options set when it
		// loads the avatar: circular crop, memory and disk caching, and the default user picture
		// while loading.
		super.onCreate(savedInstanceState);

		// 初始化图片展示参数
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ysh_default_user_pic)
				.displayer(new CircleBitmapDisplayer()).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.build();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not only the first, so a login, logout or name
		// change made elsewhere is shown when this activity comes back to the front.
		initData();
	}

	@Override
	public void getBundle() {

	}

	@Override
	public void initViews() {

		CommonTitleUtil.initCommonTitle(this, getResources().getString(R.string.ysh_personal_center), null, false, true);

		userLayout = (LinearLayout) findViewById(R.id.user_layout);
		headerImageView = (ImageView) findViewById(R.id.userheader_imageview);
		loginButton = (Button) findViewById(R.id.login_button);
		arrowImageView = (ImageView) findViewById(R.id.arrow_imageview);
		settingView = (LinearLayout) findViewById(R.id.setting_view);
		nikenameTextView = (TextView) findViewById(R.id.ysh_nikename_textview);
		welcomeTextView = (TextView) findViewById(R.id.ysh_welcome_textview);
		friendCallView = (LinearLayout) findViewById(R.id.callFriend_view);
		// logoutButton's field is declared further down the class, beside logoutHandler.
		logoutButton = (Button) findViewById(R.id.logout_button);

		myCallView = (LinearLayout) findViewById(R.id.myCall_view);
		integralMallView = (LinearLayout) findViewById(R.id.integralMall_view);
		myIntegralView = (LinearLayout) findViewById(R.id.myIntegral_view);
		mycouponView = (LinearLayout) findViewById(R.id.mycoupon_view);
		myDynamicView = (LinearLayout) findViewById(R.id.myDynamic_view);
		myConvertView = (LinearLayout) findViewById(R.id.myConvert_view);
		messageView = (LinearLayout) findViewById(R.id.message_view);
		myLifeView = (LinearLayout) findViewById(R.id.myLife_view);
		shareSoftView = (LinearLayout) findViewById(R.id.shareSoft_view);
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void bindListener() {

		// userLayout gets a listener here, but initData disables it while logged out, so taps on
		// the header only open PersonalInfoActivity for a logged-in user.
		userLayout.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		settingView.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		friendCallView.setOnClickListener(this);
		myCallView.setOnClickListener(this);
		integralMallView.setOnClickListener(this);
		myIntegralView.setOnClickListener(this);
		mycouponView.setOnClickListener(this);
		myDynamicView.setOnClickListener(this);
		myConvertView.setOnClickListener(this);
		messageView.setOnClickListener(this);
		myLifeView.setOnClickListener(this);
		shareSoftView.setOnClickListener(this);
	}

	/**
	 * 初始化用户信息
	 */
	private void initData() {

		// The logged-in branch shows logout and the arrow and hides the login button; the else
		// branch does the reverse, so the two buttons are never visible together.
		if (LoginUtil.isLogin(this)) {

			userLayout.setEnabled(true);
			logoutButton.setVisibility(View.VISIBLE);
			loginButton.setVisibility(View.GONE);
			arrowImageView.setVisibility(View.VISIBLE);

			UserItem loginUserItem = LHYZApplication.getInstance().loginUserItem;

			// If the session reports logged in but loginUserItem is null, only the button states
			// change and the header keeps its previous text and image.
			if (loginUserItem != null) {

				// 用户头像
				ImageItem item = loginUserItem.getImageItem();
				// A missing image item or an empty small URL falls back to the default picture, so
				// a previous avatar is not left on screen.
				if (item != null) {
					String headerUrl = item.getSmallUrl();
					if (!StringUtil.isEmpty(headerUrl)) {
						imageLoader.displayImage(headerUrl, headerImageView, options);
					} else {
						headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
					}
				} else {
					headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
				}

				// The display name falls back to the phone number: with an empty username and a
				// telephone set, the telephone is used, and if Util.isPhone accepts it, it goes
				// through Util.hidePhoneMiddle4 before display.
				String username = loginUserItem.getUsername();
				if (StringUtil.isEmpty(username)) {
					String telphone = loginUserItem.getTelphone();
					if (!StringUtil.isEmpty(telphone)) {
						username = telphone;
					}
				}

				if (Util.isPhone(username)) {
					username = Util.hidePhoneMiddle4(username);
				}

				// If both username and telephone are empty, the text view keeps whatever it showed
				// before.
				if (!StringUtil.isEmpty(username)) {
					nikenameTextView.setText(username);
				}

				// 欢迎词
				welcomeTextView.setVisibility(View.VISIBLE);
				String intro = loginUserItem.getIntro();
				if (!StringUtil.isEmpty(intro)) {
					welcomeTextView.setText(intro);
				} else {
					welcomeTextView.setText("暂无简介");
				}

				verify = loginUserItem.getVerify();
			}
		} else {

			// In the logged-out state, disabling userLayout stops it from opening personal info,
			// and the header is reset to the default picture and the not-logged-in text.
			userLayout.setEnabled(false);
			logoutButton.setVisibility(View.GONE);
			loginButton.setVisibility(View.VISIBLE);
			arrowImageView.setVisibility(View.GONE);

			loginButton.setText(getString(R.string.ysh_login));
			loginButton.setBackgroundResource(R.drawable.blue_button);
			headerImageView.setImageResource(R.drawable.ysh_default_user_pic);
			nikenameTextView.setText(getString(R.string.ysh_no_login));
			welcomeTextView.setVisibility(View.GONE);
		}

	}

	@Override
	public int getActivityLayout() {
		return R.layout.personal_center_activity;
	}

	@Override
	public void onClick(View v) {

		// 如果是登录按钮则登录
		if (v == loginButton) {
			login();
		} else if (v == integralMallView) { // 积分商城

			Intent intent = new Intent(PersonalCenterActivity.this, IntegralCenterActivity.class);
			startActivity(intent);
		} else if (v == mycouponView) { // 我的优惠券

			// This is the same gate as the other personal rows: a logged-out tap shows a toast and
			// opens LoginActivity instead of the target screen.
			if (!LoginUtil.isLogin(PersonalCenterActivity.this)) {
				showToast("请先登录");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterActivity.this, MyCouponActivity.class);
				startActivity(intent);
			}
		} else if (v == myIntegralView) { // 我的积分

			if (!LoginUtil.isLogin(PersonalCenterActivity.this)) {
				showToast("请先登录");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterActivity.this, MyIntegralActivity.class);
				startActivity(intent);
			}
		} else if (v == myDynamicView) { // 我的动态

			if (!LoginUtil.isLogin(PersonalCenterActivity.this)) {
				showToast("请先登录");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterActivity.this, DynamicListActivity.class);
				// The "me" value under "dynamic_type" is the only difference from a plain launch
				// of DynamicListActivity.
				intent.putExtra("dynamic_type", "me");
				startActivity(intent);
			}
		} else if (v == myConvertView) { // 我的兑换

			if (!LoginUtil.isLogin(PersonalCenterActivity.this)) {
				showToast("请先登录");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterActivity.this, MyExchageActivity.class);
				startActivity(intent);
			}
		} else if (v == myLifeView) { // 我的生活

			if (!LoginUtil.isLogin(PersonalCenterActivity.this)) {
				showToast("请先登录");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterActivity.this, LifeMainActivity.class);
				// LifeMainActivity is opened with "tag" set to "me".
				intent.putExtra("tag", "me");
				startActivity(intent);
			}
		} else if (v == messageView) { // 消息

			// Messages, settings, the points mall and sharing open without a login check.
			Intent intent = new Intent(PersonalCenterActivity.this, MessageActivity.class);
			startActivity(intent);
		} else if (v == settingView) { // 设置

			Intent intent = new Intent(PersonalCenterActivity.this, SettingActivity.class);
			startActivity(intent);
		} else if (v == userLayout) { // 个人信息

			// Reached only while userLayout is enabled, that is, after initData found a logged-in
			// user.
			Intent intent = new Intent(PersonalCenterActivity.this, PersonalInfoActivity.class);
			startActivity(intent);
		}

		// 如果是“退出登录”按钮则退出当前账号
		else if (v == logoutButton) {

			// The server request is built with the logged-in uid first; the local logout, which
			// clears the uid, runs after it.
			UserItem userItem = LHYZApplication.getInstance().loginUserItem;
			// With no loginUserItem the server call is skipped, but the local logout below still
			// runs.
			if (userItem != null) {
				String uid = userItem.getUid();

				// 封装请求参数
				Map<String, Object> reqMap = new HashMap<String, Object>();
				reqMap.put("uid", uid);

				// 发送请求
				HttpRequestUtil.sendHttpPostRequest(PersonalCenterActivity.this, "user/loginout",
						reqMap, CommonResp.class, logoutHandler);
			}
			// The local logout does not wait for the server reply.
			LoginUtil.logout(PersonalCenterActivity.this);
		} else if (v == myCallView) { // 我的活动

			if (!LoginUtil.isLogin(PersonalCenterActivity.this)) {
				showToast("请先登录");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterActivity.this, EventListActivity.class);
				// myCallView and friendCallView open the same EventListActivity, told apart only
				// by the "event_type" extra, "me" or "friend".
				intent.putExtra("event_type", "me");
				startActivity(intent);
			}
		} else if (v == friendCallView) { // 好友活动

			if (!LoginUtil.isLogin(PersonalCenterActivity.this)) {
				showToast("请先登录");
				Intent intent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(PersonalCenterActivity.this, EventListActivity.class);
				intent.putExtra("event_type", "friend");
				startActivity(intent);
			}
		} else if (v == shareSoftView) { // 推荐好友

			// Sharing goes through WXEntryActivity, with the app's share text from resources under
			// "shareContent".
			Intent intent = new Intent(PersonalCenterActivity.this, WXEntryActivity.class);
			intent.putExtra("shareContent", getString(R.string.share_app_content));
			startActivity(intent);
		}
	}

	/**
	 * 跳转到登录页面
	 */
	private void login() {
		// 封装跳转登录页面的intent
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/** 退出登录 */
	private Button logoutButton = null;

	/**
	 * 退出登录的Handler
	 */
	private NetHandler logoutHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

		// Both callbacks are empty, so neither a success nor a failure of "user/loginout" changes
		// the screen.
		@Override
		public void onSuccess(Message msg) {

		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {

		}
	};

	/**
	 * 为弹出窗口实现监听类
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Any item click dismisses the share popup; the switch has only a default case, so no item
		// does more than that.
		public void onClick(View v) {
			newsSharePopupWindow.dismissWindow();
			switch (v.getId()) {
			default:
				break;
			}
		}
	};
}
