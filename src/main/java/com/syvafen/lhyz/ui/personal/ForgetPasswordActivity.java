/*
 * Resets a forgotten password using a phone number and an SMS code. The code button checks the
 * number, disables itself, starts a 61-second countdown and posts a "forgetpwd" send request, and
 * codeHandler restores the button on any failure. Submit checks the number, the code and both
 * password fields, then posts the reset request behind a progress dialog. On success,
 * forgetHandler clears the saved password and token, in preferences and on any logged-in user, and
 * then closes the screen. The inputs are read as local values inside each click branch rather than
 * kept in fields.
 */
package com.syvafen.lhyz.ui.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.HashMap;
import java.util.Map;

/** 
 * @ClassName: ForgetPasswordActivity 
 * @Description: 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText telphoneEditText = null;
	private EditText codeEditText = null;
	private EditText passwordEditText = null;
	private EditText confirmEditText = null;
    private Button codeButton = null;
    private Button submitButton = null;

    /**
     * 验证码倒计时
     */
    private CountDownTimer timer = new CountDownTimer(61000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setText(getString(R.string.ysh_get_validate_number_again) + "(" + (millisUntilFinished / 1000 - 1) + ")");
        }

        @Override
        public void onFinish() {
            codeButton.setEnabled(true);
            codeButton.setText(getString(R.string.ysh_get_validate_number));
        }
    };

    /**
     * Success only shows a toast; the server-error, timeout, network and other-error callbacks all
     * call cancelCodeControl so the button can be used again, but only onFailed shows the server's
     * message.
     */
    private NetHandler codeHandler = new NetHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void onSuccess(Message msg) {
        	showToast(getString(R.string.ysh_codetophone));
        }

        @Override
        public void onFailed(String errCode, String errMsg, Message msg) {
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
	
	private NetHandler forgetHandler = new NetHandler(this){
	    // Closes the progress dialog shown at submit before the reply is passed on, whatever the
	    // outcome.
	    public void handleMessage(Message msg) {
	        ProgressUtil.dismissProgressDialog();
	        super.handleMessage(msg);
        }

	    @Override
		public void onSuccess(Message msg) {
            // Sets the stored password and token to empty strings so the old credentials are no
            // longer kept after the reset; the other keys in the file are left untouched.
            SharedPreferences preferences = getSharedPreferences("userinfo_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
			editor.putString("password", "");
            editor.putString("token","");
            editor.commit();
            UserItem userItem = LHYZApplication.getInstance().loginUserItem;
            // 未登录时没有当前用户
            if (userItem != null) {
                // Clears the same two values on the in-memory user so it matches the preferences.
                userItem.setPassword("");
                userItem.setToken("");
                LHYZApplication.getInstance().loginUserItem=userItem;
            }
            finish();
		}
		
		@Override
		public void onFailed(String errCode, String errMsg, Message msg) {
			Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its ticks stop touching the button once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this,getString(R.string.ysh_forget_password2), null, false, true);

		telphoneEditText = (EditText) findViewById(R.id.telphone_edittext);
        codeEditText = (EditText) findViewById(R.id.code_edittext);
        passwordEditText = (EditText) findViewById(R.id.password_edittext);
        confirmEditText = (EditText) findViewById(R.id.confirm_edittext);
        codeButton = (Button) findViewById(R.id.code_button);
        submitButton = (Button) findViewById(R.id.submit_button);
	}

	@Override
	public void bindListener() {
        codeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
	}

	@Override
	public int getActivityLayout() {
		return R.layout.forget_password_activity;
	}

	@Override
	public void onClick(View v) {
	    if(v == codeButton) {             //点击获取验证码按钮
	        String telphone = telphoneEditText.getText().toString().trim();
            if(StringUtil.isEmpty(telphone)) {
                showToast(getString(R.string.ysh_telphone_empty));
            }
            else if(!Util.isPhone(telphone)) {
                showToast(getString(R.string.publish_info_phone_check_toast));
            }
            else {
                // The button is disabled here because codeControl in this class only starts the
                // timer.
                codeButton.setEnabled(false);
                codeControl();

                showToast(getString(R.string.ysh_send_sms));
                Map<String,Object> reqMap = new HashMap<String, Object>();
            	reqMap.put("phone", telphone);
            	reqMap.put("sendtype", "forgetpwd");
            	HttpRequestUtil.sendHttpPostRequest(this, "msg/send", reqMap, CommonResp.class, codeHandler);
            }
        }
        else if(v == submitButton) {      //点击提交重置密码按钮
            String telphone = telphoneEditText.getText().toString().trim();
            String code = codeEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            String confirmPassword = confirmEditText.getText().toString().trim();

            // The checks run in order and stop at the first failure, so only one toast appears:
            // number, phone format, code, password, confirmation, the length of each, then
            // equality.
            if(StringUtil.isEmpty(telphone)) {
                showToast(getString(R.string.ysh_telphone_empty));
            }
            else if(!Util.isPhone(telphone)) {
                showToast(getString(R.string.publish_info_phone_check_toast));
            }
            else if(StringUtil.isEmpty(code)) {
                showToast(getString(R.string.ysh_code_empty));
            }
            else if(StringUtil.isEmpty(password)) {
                showToast(getString(R.string.ysh_password_empty));
            }
            else if(StringUtil.isEmpty(confirmPassword)) {
                showToast(getString(R.string.ysh_conform_password_empty));
            }
            else if(!(password.length() >= 6 && password.length() <= 16)) {
                showToast(getString(R.string.ysh_password_error));
            }
            else if(!(confirmPassword.length() >= 6 && confirmPassword.length() <= 16)) {
                showToast(getString(R.string.ysh_sure_password_error));
            }
            else if(!confirmPassword.equals(password)) {
                showToast(getString(R.string.ysh_two_password_not_equals));
            }
            else {
                ProgressUtil.showProgressDialog(this, getString(R.string.ysh_update_password));
                // The reset request is a plain map carrying only the phone, the code and the new
                // password, with no login parameters.
                Map<String,Object> reqMap = new HashMap<String, Object>();
                reqMap.put("phone", telphone);
                reqMap.put("code", code);
                reqMap.put("password", password);
                HttpRequestUtil.sendHttpPostRequest(this, "user/forgetpwd", reqMap, CommonResp.class, forgetHandler);
            }
        }
	}

    /**
     * 验证码控制
     */
    private void codeControl() {
        timer.start();
    }

    /**
     * Stops the timer and restores the button and its label right away after a failed code
     * request, instead of waiting for onFinish.
     */
    private void cancelCodeControl() {
        timer.cancel();
        codeButton.setEnabled(true);
        codeButton.setText(getString(R.string.ysh_get_validate_number));
    }

	@Override
	public void initAdapter() {
		
	}

	@Override
	public void getBundle() {
		
	}
}
