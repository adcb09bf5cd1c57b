/*
 * Binds a phone number to the logged-in account using an SMS code. Clicking the code button checks
 * the number, disables the button, starts a countdown and posts a "bindphone" send request, and
 * codeHandler restores the button on any failure. Clicking submit checks the number and the code,
 * shows a progress dialog and posts the bind request. bindHandler closes the dialog and, on
 * success, stores the number both in preferences and on the application's logged-in user before
 * closing the screen. initViews has to run before bindListener, because the listeners are attached
 * to the buttons it looks up.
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
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.util.Util;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.HashMap;
import java.util.Map;

public class BindTelphoneActivity extends BaseActivity implements View.OnClickListener {

	private EditText telphoneEditText = null;
	private EditText codeEditText = null;
    private Button codeButton = null;
    private Button submitButton = null;

    /**
     * Re-read from the input field on every click, so the success callback stores the number as it
     * stood at the last click.
     */
    private String telphone = "";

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
     * Handles the reply to the send-code request: success only shows a toast and lets the
     * countdown keep running, while a server error, timeout, network error or other error cancels
     * the countdown and restores the button so the user can ask again.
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
    //绑定用户回调
	private NetHandler bindHandler = new NetHandler(this){
	    // Closes the progress dialog shown at submit before the reply is passed on, so it closes
	    // whatever the outcome.
	    public void handleMessage(Message msg) {
	        ProgressUtil.dismissProgressDialog();
	        super.handleMessage(msg);
        }

	    @Override
		public void onSuccess(Message msg) {
            // Saves the new number under the "telphone" key in the private "userinfo_preference"
            // file and also updates the in-memory user, so the stored and in-memory account agree.
            SharedPreferences preferences = getSharedPreferences("userinfo_preference", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
			editor.putString("telphone", telphone);
            editor.commit();
            UserItem userItem = LHYZApplication.getInstance().loginUserItem;
            userItem.setTelphone(telphone);
            LHYZApplication.getInstance().loginUserItem=userItem;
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
		// Stops the countdown so its ticks no longer touch the button after the activity is
		// destroyed.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void initViews() {
		CommonTitleUtil.initCommonTitle(this,getString(R.string.ysh_bind_telphone), null, false, true);

		telphoneEditText = (EditText) findViewById(R.id.telphone_edittext);
        codeEditText = (EditText) findViewById(R.id.code_edittext);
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
		return R.layout.bind_telphone_activity;
	}

	@Override
	public void onClick(View v) {
		telphone = telphoneEditText.getText().toString().trim();
		String code = codeEditText.getText().toString().trim();

	    // The number is checked for emptiness first, then for format via Util.isPhone; the
	    // countdown starts before the request is sent, so a failed reply has to undo it through
	    // cancelCodeControl.
	    if(v == codeButton) {             //点击获取验证码按钮
            if(StringUtil.isEmpty(telphone)) {
                showToast(getString(R.string.ysh_telphone_empty));
            }
            else if(!Util.isPhone(telphone)) {
                showToast(getString(R.string.publish_info_phone_check_toast));
            }
            else {
                codeControl();

                showToast(getString(R.string.ysh_send_sms));
                Map<String,Object> reqMap = new HashMap<String, Object>();
            	reqMap.put("phone", telphone);
            	reqMap.put("sendtype","bindphone");
            	HttpRequestUtil.sendHttpPostRequest(this, "msg/send", reqMap, CommonResp.class, codeHandler);
            }
        }

        if(v == submitButton) {           //点击提交绑定按钮
            if(StringUtil.isEmpty(telphone)) {
                showToast(getString(R.string.ysh_telphone_empty));
            }
            else if(!Util.isPhone(telphone)) {
                showToast(getString(R.string.publish_info_phone_check_toast));
            }
            else if(StringUtil.isEmpty(code)) {
                showToast(getString(R.string.ysh_code_empty));
            }
            else {
            UserItem userItem = LHYZApplication.getInstance().loginUserItem;
    		String uid = "";
    		String token = "";
    		
    		if(userItem != null){
    			uid = userItem.getUid();
    			token = userItem.getToken();
    		}
            	ProgressUtil.showProgressDialog(this, getString(R.string.ysh_bind_mobile));
            	// The bind request starts from the login parameters built by LoginUtil and adds
            	// the phone and the code.
            	Map<String,Object> reqMap = LoginUtil.getCheckLoginParams();
            	reqMap.put("phone", telphone);
            	reqMap.put("code", code);
            	HttpRequestUtil.sendHttpPostRequest(this, "user/bindPhone", reqMap, CommonResp.class, bindHandler);
            }
        }
	}
	
	/**
     * 验证码控制
     */
    private void codeControl() {
        // Disabling the button before starting the timer stops repeated taps from sending more
        // codes while the countdown runs; onFinish or cancelCodeControl turns it back on.
        codeButton.setEnabled(false);
        timer.start();
    }

    /**
     * Undoes codeControl at once by stopping the timer and restoring the normal label, which
     * onFinish would otherwise do only after the full countdown.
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
