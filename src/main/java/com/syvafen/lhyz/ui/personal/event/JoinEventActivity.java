/*
 * Collects a name and a phone number to sign the logged-in user up for the gathering named by the
 * intent's eventId. The send button checks the fields in order. If the user is logged in,
 * joinEvent posts them to one of two endpoints, chosen by isFromActivities. joinHandler closes the
 * progress dialog on every answer. On success it returns result code 1000 with the eventId to the
 * caller and finishes; on failure it shows the server's message and stays open.
 */
package com.syvafen.lhyz.ui.personal.event;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.ui.personal.LoginActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.Map;

/**
 * 
 * 描述:摇友召集报名信息界面<br>
 */
public class JoinEventActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * 用户名编辑框
	 */
	private EditText usernameEditText = null;
	/**
	 * 手机号编辑框
	 */
	private EditText telphoneEditText = null;
	/**
	 * 报名按钮
	 */
	private Button sendButton = null;
	/**
	 * 召集id
	 */
	private String eventId = "";
	/**
	 * 是否来自活动
	 */
	private boolean isFromActivities = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViews()
	{
		CommonTitleUtil.initCommonTitle(JoinEventActivity.this, "报名信息", null, false, true);
		usernameEditText = (EditText) findViewById(R.id.username_edittext);
		telphoneEditText = (EditText) findViewById(R.id.telphone_edittext);
		sendButton = (Button) findViewById(R.id.send_button);
	}

	@Override
	public void bindListener()
	{
		sendButton.setOnClickListener(this);
	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.join_event_activity;
	}

	@Override
	public void initAdapter()
	{
	}

	@Override
	public void getBundle()
	{
		// getStringExtra returns null when the extra is absent, replacing the "" default.
		eventId = getIntent().getStringExtra("eventId");
		// A missing extra means false, so the request goes to the "zhaoji/join" endpoint.
		isFromActivities = getIntent().getBooleanExtra("isFromActivities", false);
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(sendButton))
		{
			String username = usernameEditText.getText().toString().trim();
			String telphone = telphoneEditText.getText().toString().trim();
			// The checks stop at the first problem, so each tap shows at most one toast.
			if (StringUtil.isEmpty(username))
			{
				showToast("请输入姓名");
			}
			else if (StringUtil.isEmpty(telphone))
			{
				showToast("请输入手机号");
			}
			else if (!Util.isPhone(telphone))
			{
				showToast(getString(R.string.publish_info_phone_check_toast));
			}
			else if (!LoginUtil.isLogin(mContext))
			{
				// A user who is not logged in is sent to LoginActivity and nothing is submitted;
				// after logging in they must tap send again.
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}
			else
			{
				joinEvent(username, telphone);
			}
		}
	}

	/**
	 * 发送请求
	 */
	private void joinEvent(String username, String phone)
	{
		ProgressUtil.showProgressDialog(JoinEventActivity.this, "正在发送请求...");
		Map<String, Object> reqMap = LoginUtil.getCheckLoginParams();
		reqMap.put("username", username);
		reqMap.put("phone", phone);
		reqMap.put("event_id", eventId);
		if (isFromActivities)
		{
			// Both endpoints get the same parameters; only the path differs.
			HttpRequestUtil.sendHttpPostRequest(JoinEventActivity.this, "together/join", reqMap, CommonResp.class,
					joinHandler);
		}
		else
		{
			HttpRequestUtil.sendHttpPostRequest(JoinEventActivity.this, "zhaoji/join", reqMap, CommonResp.class,
					joinHandler);
		}
	}

	private NetHandler joinHandler = new NetHandler(JoinEventActivity.this)
	{
		@Override
		public void handleMessage(Message msg)
		{
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg)
		{
			showToast("参加成功");
			Intent intent = new Intent(JoinEventActivity.this, EventDetailActivity.class);
			intent.putExtra("eventId", eventId);
			// The caller receives result code 1000 and the eventId extra; the intent's target
			// class plays no part in delivering a result.
			setResult(1000, intent);
			finish();
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg)
		{
			// The form keeps its contents, so the user can correct them and send again.
			showToast(errMsg);
		}
	};

}
