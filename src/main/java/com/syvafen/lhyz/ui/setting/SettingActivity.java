/*
 * Settings screen with four rows: share location, check for updates, feedback and about. The
 * share-location choice is saved as the string "0" (on) or "1" (off) in a private preference file;
 * clicking the row toggles the checkbox, and the checkbox's change listener does the saving.
 * Update, about and feedback requests go through HttpRequestUtil to NetHandler subclasses, which
 * dismiss the shared progress dialog before the base handler processes each message. A newer
 * version opens a dialog whose OK button starts a background APK download reporting to
 * downClientHandler. The feedback dialog stays open until feedbackHandler reports success.
 */
package com.syvafen.lhyz.ui.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.global.HttpAddressProperties;
import com.syvafen.lhyz.logic.model.AboutItem;
import com.syvafen.lhyz.logic.model.VersionItem;
import com.syvafen.lhyz.logic.model.response.AboutResp;
import com.syvafen.lhyz.logic.model.response.CommonResp;
import com.syvafen.lhyz.logic.model.response.VersionResp;
import com.syvafen.lhyz.logic.request.DownClientApkRequest;
import com.syvafen.lhyz.ui.BaseActivity;
import com.syvafen.lhyz.util.CommonTitleUtil;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.LoginUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.CommonDialog;
import com.syvafen.lhyz.widget.NetHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置：分享我的位置（启动页据此开关推送）、检查更新、意见反馈、关于我们
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/** 更新进度条 */
	private static final int UPDATE_PROGRESSBAR = 1001;

	/** 设置的偏好文件与键，LoadActivity 读取："0" 为开启 */
	private static final String SETTING_PREFERENCE = "setting_prefence";
	/**
	 * The stored value "0" means enabled and is also the read default, so a missing entry shows
	 * the box checked.
	 */
	private static final String SHARE_MY_LOCATION = "share_my_location";

	/** 分享我的位置 */
	private View shareLocationView;
	private CheckBox shareLocationCheckBox;

	/** 检查更新 */
	private View updateView;

	/** 意见反馈 */
	private View feedbackView;

	/** 关于我们 */
	private View aboutView;

	/** 反馈对话框 */
	private AlertDialog feedbackDialog;

	/**
	 * Created anew for each download; downClientHandler and the download failure path dismiss it.
	 */
	private ProgressDialog progressDialog;

	private SharedPreferences sharedPreferences;

	@Override
	public int getActivityLayout() {
		return R.layout.setting_activity;
	}

	@Override
	public void getBundle() {
	}

	@Override
	public void initViews() {
		// A null right text hides the title bar's right text view.
		CommonTitleUtil.initCommonTitle(this, getString(R.string.ysh_setting), null, false, true);
		shareLocationView = findViewById(R.id.message_push);
		shareLocationCheckBox = (CheckBox) findViewById(R.id.set_msg_manage_slip_button);
		updateView = findViewById(R.id.ysh_update_view);
		feedbackView = findViewById(R.id.feedback_view);
		aboutView = findViewById(R.id.aboutus_view);
		sharedPreferences = getSharedPreferences(SETTING_PREFERENCE, MODE_PRIVATE);
		// Reading with default "0" means a fresh install shows sharing as on.
		shareLocationCheckBox.setChecked("0".equals(sharedPreferences.getString(SHARE_MY_LOCATION, "0")));
	}

	@Override
	public void bindListener() {
		shareLocationView.setOnClickListener(this);
		updateView.setOnClickListener(this);
		feedbackView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		shareLocationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously; checked maps to "0" and unchecked to "1".
				sharedPreferences.edit().putString(SHARE_MY_LOCATION, isChecked ? "0" : "1").commit();
			}
		});
	}

	@Override
	public void initAdapter() {
	}

	@Override
	public void onClick(View v) {
		if (v == shareLocationView) {
			// toggle() fires onCheckedChanged, so a click on the row is saved the same way as a
			// tap on the box.
			shareLocationCheckBox.toggle();
		} else if (v == updateView) {
			// The progress dialog is dismissed in updateHandler.handleMessage, whatever the
			// outcome.
			ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
			Map<String, Object> reqMap = new HashMap<String, Object>();
			reqMap.put("device_type", "android");
			HttpRequestUtil.sendHttpPostRequest(this, HttpAddressProperties.Setting.UPDATE, reqMap, VersionResp.class,
					updateHandler);
		} else if (v == feedbackView) {
			showFeedbackDialog();
		} else if (v == aboutView) {
			ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
			HttpRequestUtil.sendHttpPostRequest(this, HttpAddressProperties.Setting.ABOUT_US,
					new HashMap<String, Object>(), AboutResp.class, aboutHandler);
		}
	}

	/****************************** 检查更新 ******************************/

	private NetHandler updateHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			// Dismissing before super.handleMessage hides the progress dialog for failure messages
			// as well as for success.
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			VersionItem item = ((VersionResp) msg.obj).getVersionItem();
			// Without an APK URL there is nothing to download, so control falls through to the
			// "already latest" toast.
			if (item != null && !StringUtil.isEmpty(item.getApkUrl())) {
				try {
					// A numeric comparison: a server code of "12" against a local code of 11 opens
					// the dialog. A non-numeric code throws NumberFormatException, which is caught
					// and leads to the "latest" toast.
					if (Integer.valueOf(item.getVersionCode()) > GlobalVariable.versionCode) {
						updateDialog(item);
						return;
					}
				} catch (NumberFormatException e) {
				}
			}
			showToast(getString(R.string.set_version_update_latest_toast));
		}
	};

	/**
	 * 新版本提示，与首页相同：强制更新（type "0"）时取消即退出
	 */
	private void updateDialog(final VersionItem item) {
		// Kept final so the cancel button's listener can read it later.
		final String type = item.getType();
		String title = getString(R.string.ysh_new_version);
		if (!StringUtil.isEmpty(item.getVersionName())) {
			// For example, version name "2.1" gives the title plus "\t\tv2.1".
			title = title + "\t\tv" + item.getVersionName();
		}
		CommonDialog dialog = new CommonDialog(mContext, title, item.getDescription(), new CommonDialog.CancelButton() {
			@Override
			public void click() {
				// Only type "0" finishes the activity and terminates the process; other types do
				// nothing in this listener.
				if ("0".equals(type)) {
					finish();
					System.exit(-1);
				}
			}
		}, new CommonDialog.OkButton() {
			@Override
			public void click() {
				downClient(item.getApkUrl(), item.getVersionName());
			}
		}, 3);
		dialog.showDialog();
	}

	/**
	 * 下载新版本
	 */
	private void downClient(final String downloadUrl, final String versionName) {
		// Each download replaces the field with a new dialog, and the handler updates whichever
		// dialog is current.
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle(R.string.update_client_title);
		// Starts at "0%"; the handler's progress messages replace the text.
		progressDialog.setMessage(getString(R.string.update_downloading_percent, "0%"));
		// Outside taps cannot close the dialog while the download runs.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The download runs off the main thread; DownClientApkRequest reports progress and the
		// result through downClientHandler.
		new Thread() {
			@Override
			public void run() {
				try {
					new DownClientApkRequest(mContext, downClientHandler, downloadUrl, versionName).connetionProcess();
				} catch (Exception e) {
					// The dialog and toast must be touched on the UI thread, so a failure thrown
					// by the request is posted back there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							showToast(getString(R.string.update_client_fail));
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 下载回调：1001 进度，1000 完成后安装
	 */
	private Handler downClientHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Progress messages carry the percentage in arg1; returning early keeps the dialog
			// open.
			if (msg.what == UPDATE_PROGRESSBAR) {
				progressDialog.setMessage(getString(R.string.update_downloading_percent, msg.arg1 + "%"));
				return;
			}
			// Every other code ends the download, so the dialog is dismissed before the result is
			// acted on.
			progressDialog.dismiss();
			switch (msg.what) {
			case 1000:
				// The completion message carries an Intent in obj, and starting it begins the
				// install.
				startActivity((Intent) msg.obj);
				break;
			// The same network-error, timeout and system-error codes that HttpRequestUtil uses are
			// turned into toasts.
			case 500:
				showToast(getString(R.string.network_error));
				break;
			case 2000:
				showToast(getString(R.string.network_timeout));
				break;
			case -1:
				showToast(getString(R.string.system_error));
				break;
			default:
				showToast(getString(R.string.update_client_fail));
				break;
			}
		}
	};

	/****************************** 关于我们 ******************************/

	private NetHandler aboutHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			// The item may be null, in which case the body text is left empty.
			AboutItem item = ((AboutResp) msg.obj).getAboutItem();
			View view = LayoutInflater.from(mContext).inflate(R.layout.aboutus_activity, null);
			((TextView) view.findViewById(R.id.about_version_text))
					.setText(getString(R.string.app_name) + " v" + GlobalVariable.versionName);
			((TextView) view.findViewById(R.id.about_textview)).setText(item == null ? "" : item.getContent());
			// A positive button with a null listener simply closes the dialog.
			new AlertDialog.Builder(mContext).setTitle(R.string.ysh_about_us).setView(view)
					.setPositiveButton(R.string.ok, null).show();
		}
	};

	/****************************** 意见反馈 ******************************/

	/**
	 * 反馈对话框：内容为空时提示，不关闭
	 */
	private void showFeedbackDialog() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.feedback_activity, null);
		final EditText editText = (EditText) view.findViewById(R.id.feedback_edittext);
		// show() must run before getButton(), because an AlertDialog's buttons exist only once the
		// dialog is shown.
		feedbackDialog = new AlertDialog.Builder(mContext).setTitle(R.string.ysh_feedbak).setView(view)
				.setPositiveButton(R.string.ysh_send, null).setNegativeButton(R.string.cancel, null).show();
		// Replacing the button's click listener skips AlertDialog's automatic dismiss, so an empty
		// message leaves the dialog open.
		feedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so whitespace-only input counts as empty.
				String content = editText.getText().toString().trim();
				if (StringUtil.isEmpty(content)) {
					showToast(getString(R.string.ysh_feedback_message));
					return;
				}
				hideSoftInputFromWindow(editText);
				// 登录时带上用户，未登录匿名反馈
				Map<String, Object> reqMap = LoginUtil.isLogin(mContext) ? LoginUtil.getCheckLoginParams()
						: new HashMap<String, Object>();
				// The content is added on top of the login parameters when the user is signed in.
				reqMap.put("content", content);
				ProgressUtil.showProgressDialog(mContext, getString(R.string.loading));
				HttpRequestUtil.sendHttpPostRequest(mContext, HttpAddressProperties.Setting.FEEDBACK, reqMap,
						CommonResp.class, feedbackHandler);
			}
		});
	}

	private NetHandler feedbackHandler = new NetHandler(this) {

		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			super.handleMessage(msg);
		}

		@Override
		public void onSuccess(Message msg) {
			// The dialog closes only on success; after a failure it stays open with the text, so
			// the user can send again.
			showToast("提交成功，感谢您的反馈");
			if (feedbackDialog != null) {
				feedbackDialog.dismiss();
			}
		}
	};
}
