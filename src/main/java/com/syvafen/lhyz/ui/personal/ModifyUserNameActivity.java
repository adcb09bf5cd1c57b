/*
 * Lets the logged-in user change their nickname. The edit box is prefilled from the "username"
 * intent extra. On submit, the text is checked and posted with the stored uid, token and gender to
 * "user/edit". The accepted text stays in the username field so that usernameHandler can save that
 * same value locally and close the screen once the reply succeeds.
 */
package com.syvafen.lhyz.ui.personal;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.syvafen.lhyz.LHYZApplication;
import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.UserItem;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.HashMap;
import java.util.Map;

public class ModifyUserNameActivity extends BaseActivity implements View.OnClickListener {

	/** 用户名 */
	private EditText usernameEditText = null;
	private Button submitButton = null;
	/**
	 * Set only in onClick after validation and read later by usernameHandler.onSuccess, so the
	 * saved name is the one that was submitted.
	 */
	private String username = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void getBundle() {

	}

	@Override
	public void initViews() {

		// 初始化标题
		CommonTitleUtil.initCommonTitle(this, "个人信息", null, false, true);

		usernameEditText = (EditText) findViewById(R.id.username_edittext);
		submitButton = (Button) findViewById(R.id.submit_button);

		// The prefill comes from the caller's "username" extra; an extra that StringUtil.isEmpty
		// rejects leaves the box as the layout defines it.
		String username = getIntent().getStringExtra("username");

		if (!StringUtil.isEmpty(username)) {
			usernameEditText.setText(username);
		}
	}

	@Override
	public void initAdapter() {

	}

	@Override
	public void bindListener() {
		submitButton.setOnClickListener(this);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.modify_username_activity;
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton) {

			// 获取用户输入的昵称
			username = usernameEditText.getText().toString();

			// 检查用户输入的昵称是否为空
			if (StringUtil.isEmpty(username)) {
				showToast(getString(R.string.ysh_nikename_empty));
				return;
			}
			// The limit counts Java chars: a 20-character name passes, and 21 is rejected before
			// any dialog or request.
			if (username.length() > 20) {
				showToast(getString(R.string.ysh_nikename_to_long));
				return;
			}

			// 显示进度框
			ProgressUtil.showProgressDialog(this, getString(R.string.ysh_update_nikename));

			// 获取登录后的用户ID、用户token
			String uid = "";
			String token = "";
			String gender = "";
			// Without a logged-in user, uid, token and gender stay empty strings and the request
			// is still sent.
			UserItem userItem = LHYZApplication.getInstance().loginUserItem;
			if (userItem != null) {
				uid = userItem.getUid();
				gender = userItem.getGender();
				token = userItem.getToken();
			}

			// 封装请求参数
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("uid", uid);
			reqMap.put("token", token);
			reqMap.put("username", username);
			// The current gender is sent as "sex" alongside the new name, so the edit request
			// carries it unchanged.
			reqMap.put("sex", gender);

			// 发送修改用户的请求
			HttpRequestUtil.sendHttpPostRequest(this, "user/edit", reqMap, CommonResp.class, usernameHandler);
		}

	}

	/**
	 * 修改用户资料的Handler
	 */
	private NetHandler usernameHandler = new NetHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every reply before the base handler handles it, so the dialog closes
			// on failure as well as on success.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		};

		@Override
		public void onSuccess(Message msg) {
			// 从SharedPreferences中取用户信息
			SharedPreferences preferences = getSharedPreferences("userinfo_preference", Activity.MODE_PRIVATE);
			// 存入用户信息
			SharedPreferences.Editor editor = preferences.edit();
			// commit() writes synchronously, so the stored name is in place before finish()
			// returns to the caller.
			editor.putString("username", username);
			editor.commit();

			UserItem userItem = LHYZApplication.getInstance().loginUserItem;
			userItem.setUsername(username);
			LHYZApplication.getInstance().loginUserItem = userItem;

			finish();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {

			// On failure nothing is saved and the activity stays open for another try.
			Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
		}
	};
}
