/*
 * Registration screen that checks the nickname, phone, password pair and SMS code on the device
 * before posting them to "user/register". Tapping the code button checks the phone, disables the
 * button, starts a 61-second countdown and posts to "msg/send". If that request fails or times
 * out, codeHandler stops the countdown and re-enables the button. The agreement checkbox feeds
 * isAgree, which must be true before any submit check runs. A successful registration shows a
 * toast and closes the activity, and the progress dialog opened at submit is dismissed in
 * registerHandler.handleMessage.
 */
package com.syvafen.lhyz.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.RegisterResp;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * 昵称
	 */
	private EditText nikenameEdittext = null;

	/**
	 * 手机号
	 */
	private EditText telphoneEditText = null;

	/**
	 * 密码
	 */
	private EditText passwordEditText = null;
	/**
	 * 确认密码
	 */
	private EditText surePasswordEditText = null;
	/**
	 * 验证码
	 */
	private EditText codeEditText = null;

	/**
	 * 获取验证码
	 */
	private Button codeButton = null;

	/**
	 * 注册
	 */
	private Button registerButton = null;
	/**
	 * 注册协议复选框
	 */
	private CheckBox agreementChekbox = null;
	/**
	 * 注册协议
	 */
	private TextView agreementTextView = null;
	/**
	 * 是否同意过注册協議
	 */
	private boolean isAgree;

	/**
	 * Counts down 61000 ms in 1000 ms ticks while the code button stays disabled; the label
	 * subtracts one from the whole seconds left, so with 60500 ms remaining it computes 60500 /
	 * 1000 = 60, minus 1, and shows 59.
	 */
	private CountDownTimer timer = new CountDownTimer(61000, 1000) {
		public void onTick(long millisUntilFinished) {
			codeButton.setText(getString(R.string.ysh_get_validate_number_again) + "("
					+ ((millisUntilFinished / 1000) - 1) + ")");
		}

		// Runs only when the countdown was not cancelled first, and restores the button so a new
		// code can be requested.
		public void onFinish() {
			codeButton.setEnabled(true);
			codeButton.setText(getString(R.string.ysh_get_validate_number));

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling here keeps pending ticks from writing to codeButton after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void initViews()
	{
		CommonTitleUtil.initCommonTitle(this, getResources().getString(R.string.ysh_register), null, false, true);

		nikenameEdittext = (EditText) findViewById(R.id.register_nikename_edittext);
		telphoneEditText = (EditText) findViewById(R.id.register_telphone_edittext);
		passwordEditText = (EditText) findViewById(R.id.register_password_edittext);
		surePasswordEditText = (EditText) findViewById(R.id.register_sure_password_edittext);
		codeEditText = (EditText) findViewById(R.id.register_code_edittext);

		codeButton = (Button) findViewById(R.id.register_code_button);
		registerButton = (Button) findViewById(R.id.register_submit_button);
		agreementChekbox = (CheckBox) findViewById(R.id.agreement_chekbox);
		agreementTextView = (TextView) findViewById(R.id.agreement_textview);

		// Starts true to match the checkbox, which is checked in bindListener.
		isAgree = true;
	}

	@Override
	public void initAdapter()
	{

	}

	@Override
	public void bindListener()
	{
		codeButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		// The box is checked before its change listener is attached, so this call never reaches
		// the listener; that is why isAgree is set to true separately in initViews.
		agreementChekbox.setChecked(true);
		agreementTextView.setOnClickListener(this);
		agreementChekbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isAgree = isChecked;
			}
		});
	}

	@Override
	public void getBundle()
	{

	}

	@Override
	public int getActivityLayout()
	{
		return R.layout.register_activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.register_code_button:
		{
			// The phone is read without trimming here, unlike in the submit branch, so surrounding
			// spaces reach Util.isPhone and the request as typed.
			String telphone = telphoneEditText.getText().toString();
			if (StringUtil.isEmpty(telphone))
			{
				showToast(getString(R.string.ysh_telphone_empty));
			} else if (!Util.isPhone(telphone)) {
				showToast(getString(R.string.publish_info_phone_check_toast));
			} else {
				// The button is disabled and the countdown started before the request goes out, so
				// further taps are ignored until onFinish or cancelCodeControl re-enables it.
				codeButton.setEnabled(false);
				codeControl();
				showToast(getString(R.string.ysh_send_sms));
				Map<String, Object> reqMap = new HashMap<String, Object>();
				reqMap.put("phone", telphone);
				reqMap.put("sendtype", "verifycode");
				HttpRequestUtil.sendHttpPostRequest(this, "msg/send", reqMap, CommonResp.class, codeHandler);
			}

		}
			break;
		case R.id.agreement_textview:
		{
			Intent intent = new Intent(this, AgreementActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.register_submit_button:
		{
			// Returns before any field is read, so no other check or toast happens until the
			// agreement box is checked.
			if (!isAgree) {
				showToast("请先选择同意《乐活扬州用户协议》");
				return;
			}
			String name = nikenameEdittext.getText().toString().trim();
			String password = passwordEditText.getText().toString().trim();
			String phone = telphoneEditText.getText().toString().trim();
			String code = codeEditText.getText().toString().trim();
			String surePassword = surePasswordEditText.getText().toString().trim();
			// Checks run in a fixed order and only the first failing one shows its toast; with
			// nickname "Tom", a valid phone, password "12345" and a filled confirmation and code,
			// the first check that fails is the password length, since 5 is below 6. Nicknames may
			// have at most 20 characters after trimming, and passwords 6 to 16.
			if (StringUtil.isEmpty(name))
			{
				showToast(getString(R.string.ysh_nikename_empty));
			} else if (name.length() > 20) {
				showToast(getString(R.string.ysh_nikename_to_long));
			} else if (StringUtil.isEmpty(phone))
			{
				showToast(getString(R.string.ysh_telphone_empty));
			} else if (!Util.isPhone(phone)) {
				showToast(getString(R.string.publish_info_phone_check_toast));
			} else if (StringUtil.isEmpty(password))
			{
				showToast(getString(R.string.ysh_password_empty));
			} else if (StringUtil.isEmpty(surePassword))
			{
				showToast(getString(R.string.ysh_sure_password_empty));
			} else if (StringUtil.isEmpty(code))
			{
				showToast(getString(R.string.ysh_code_empty));
			} else if (password.length() < 6 || password.length() > 16) {
				showToast(getString(R.string.ysh_password_error));
			} else if (surePassword.length() < 6 || surePassword.length() > 16) {
				showToast(getString(R.string.ysh_sure_password_error));
			} else if (!password.equals(surePassword)) {
				showToast(getString(R.string.ysh_two_password_not_equals));
			} else {
				Map<String, Object> reqMap = new HashMap<String, Object>();
				reqMap.put("password", password);
				reqMap.put("phone", phone);
				reqMap.put("username", name);
				reqMap.put("code", code);
				// The dialog shown here is closed in registerHandler.handleMessage once the reply
				// arrives.
				ProgressUtil.showProgressDialog(this, getString(R.string.ysh_submit_register));
				HttpRequestUtil.sendHttpPostRequest(this, "user/register", reqMap, RegisterResp.class,
						registerHandler);
			}

		}
			break;
		}
	}

	/**
	 * Handles the reply to "msg/send"; on a server error, timeout, network error or other error it
	 * calls cancelCodeControl so the user can ask for a new code at once.
	 */
	private NetHandler codeHandler = new NetHandler(this) {

		@Override
		public void handleMessage(android.os.Message msg)
		{

			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg)
		{
			showToast(getString(R.string.ysh_codetophone));
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg)
		{

			// Shows the server's error text, then resets the code button.
			Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
			cancelCodeControl();
		}

		@Override
		public void netTimeout() {
			cancelCodeControl();
		}

		@Override
		public void networkErr() {
			cancelCodeControl();
		}

		@Override
		public void otherErr() {
			cancelCodeControl();
		}
	};

	private NetHandler registerHandler = new NetHandler(this) {
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// The dialog is dismissed for every message this handler receives, before delegating
			// to super.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg)
		{
			// msg.obj carries the parsed reply and is cast to the RegisterResp type requested in
			// onClick.
			RegisterResp resp = (RegisterResp) msg.obj;
			register(resp);
		}

		@Override
		public void onFailed(String errCode, String errMsg, Message msg)
		{
			Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 处理注册结果
	 * 
	 * @param resp
	 */
	public void register(RegisterResp resp)
	{
		// The response is not read; success only shows a toast and finish() closes the screen.
		showToast(getString(R.string.ysh_regsiter_success));
		finish();
	}

	/**
	 * Called from the code-button branch after the button is disabled; the timer's onFinish
	 * re-enables it.
	 */
	private void codeControl() {
		timer.start();

	}

	private void cancelCodeControl() {
		// Stops the countdown so onFinish does not run, and restores the button and its label
		// right away.
		timer.cancel();
		codeButton.setEnabled(true);
		codeButton.setText(getString(R.string.ysh_get_validate_number));
	}
}
