/*
 * Hosts a four-tab screen that runs child activities through the activity group's
 * LocalActivityManager and shows each one's window inside a frame layout. On creation it
 * highlights the kinds tab, embeds KindsMainActivity and posts a client version check. The server
 * reply arrives on updateHandler, which may open an update dialog. Accepting it starts a
 * background APK download, whose progress and outcome come back as messages on downClientHandler.
 * The static mActivityStack records the embedded activity ids, so loadActivity can skip reloading
 * the one already shown.
 */
package com.syvafen.lhyz.ui;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.syvafen.lhyz.R;
import com.syvafen.lhyz.logic.global.GlobalVariable;
import com.syvafen.lhyz.logic.initialize.InitManager;
import com.syvafen.lhyz.logic.model.VersionItem;
import com.syvafen.lhyz.logic.model.response.VersionResp;
import com.syvafen.lhyz.logic.request.DownClientApkRequest;
import com.syvafen.lhyz.ui.kinds.KindsMainActivity;
import com.syvafen.lhyz.util.HttpRequestUtil;
import com.syvafen.lhyz.util.ProgressUtil;
import com.syvafen.lhyz.util.StringUtil;
import com.syvafen.lhyz.widget.CommonDialog;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LHYZMainActivity extends ActivityGroup implements android.view.View.OnClickListener {

	/**
	 * downClientHandler treats a message with this what as a progress tick and reads the
	 * percentage from arg1.
	 */
	public static final int UPDATE_PROGRESSBAR = 1001;
	/**
	 * Static, so every instance shares it; it holds the ids passed to loadActivity in call order,
	 * and only its last entry is checked to skip a reload.
	 */
	public static LinkedList<String> mActivityStack = new LinkedList<String>();
	private static final int TAB_KINDS_INDEX = 0;
	private static final int TAB_NEAR_INDEX = 1;
	private static final int TAB_PUBLISH_INDEX = 2;
	private static final int TAB_PERSON_INDEX = 3;
	private View mKindsView;
	private View mNearView;
	private View mPublishView;
	private View mPersonView;
	private FrameLayout mContainer;
	private Button mKindsButton, mNearButton, mPublishButton, mPersonButton, mSelectedButton;
	/**
	 * Starts at zero, so the first back press always gives a gap over 1000 ms and shows the hint
	 * toast instead of exiting.
	 */
	private long mExitTime;
	private int currentIndex = 0;

	private ProgressDialog progressDialog = null;

	private Context mContext;
	/**
	 * Dismisses the ProgressUtil dialog for every reply, success or failure, before choosing what
	 * to do from msg.what.
	 */
	private Handler updateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			ProgressUtil.dismissProgressDialog();
			switch (msg.what) {
			case 1000:
				if(msg.obj != null && msg.obj instanceof VersionResp)
				{
					final VersionResp resp = (VersionResp) msg.obj;
					dealVersionUpdate(resp);
				}
				break;
			case 2000:
				Toast.makeText(mContext, R.string.network_timeout, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(mContext, R.string.system_error, Toast.LENGTH_SHORT).show();
				break;
			case 500:
				Toast.makeText(mContext, R.string.network_connect_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		GlobalVariable.currentActivity = this;
		setContentView(getActivityLayout());
		initViews();
		bindListener();
		loadDefault();
		update();
	}

	private void initViews(){
		mContainer = (FrameLayout) findViewById(R.id.ysh_main_content_frame);
		mKindsView = findViewById(R.id.tab_kinds_layout);
		mNearView = findViewById(R.id.tab_near_layout);
		mPublishView = findViewById(R.id.tab_publish_layout);
		mPersonView = findViewById(R.id.tab_person_layout);
		mKindsButton = (Button) findViewById(R.id.tab_kinds_btn);
		mNearButton = (Button) findViewById(R.id.tab_near_btn);
		mPublishButton = (Button) findViewById(R.id.tab_publish_btn);
		mPersonButton = (Button) findViewById(R.id.tab_person_btn);
	}

	private void bindListener(){
		mKindsButton.setOnClickListener(this);
		mNearButton.setOnClickListener(this);
		mPublishButton.setOnClickListener(this);
		mPersonButton.setOnClickListener(this);
	}

	private int getActivityLayout(){
		return R.layout.main;
	}

	private void loadDefault(){
		setSelected(TAB_KINDS_INDEX);
		loadActivity(KindsMainActivity.class.getName(), KindsMainActivity.class, null);
	}
	
	private void update() {
		Map<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("device_type", "android");
		HttpRequestUtil.sendHttpPostRequest(LHYZMainActivity.this, "clientupdate/clientupdate", reqMap, VersionResp.class, updateHandler);
	}
	
	/**
	 * Acts only when the error is "200", an item is present, the APK URL is non-empty and the
	 * version code is positive and above GlobalVariable.versionCode. For example, with "12" from
	 * the server and 11 installed the dialog opens; with "11" nothing happens. A non-numeric code
	 * throws inside the try and is dropped.
	 */
	private void dealVersionUpdate(VersionResp resp) {
		if (resp != null) {
			String errCode = resp.getError();
			resp.getMsg();
			final VersionItem item = resp.getVersionItem();
			if (errCode.equals("200") && item != null) {
				try {
					int versionCode = Integer.valueOf(item.getVersionCode());
					String apkUrl = item.getApkUrl();
					if (!StringUtil.isEmpty(apkUrl) && versionCode > 0) {
						if (versionCode > GlobalVariable.versionCode)
						{
							// The download handler, not updateHandler, goes in as the dialog's
							// handler argument.
							updateDialog(LHYZMainActivity.this, downClientHandler, item);
						}
					}

				} catch (Exception e) {

				}
			}
			
		}
	}
	
	/**
	 * The title adds two tabs and a "v" prefix to the version name, so name "1.2" gives the base
	 * string followed by "\t\tv1.2"; with an empty name only the base string is used.
	 */
	private void updateDialog(final Context mContext,final Handler updateHandler,
			final VersionItem item)
			 {
		final String type = item.getType();
		final String message = item.getDescription();
		
		String title;
		if (!StringUtil.isEmpty(item.getVersionName())) {
			title = new StringBuilder(getString(R.string.ysh_new_version))
					.append("\t\tv").append(item.getVersionName()).toString();
		} else {
			title = getString(R.string.ysh_new_version);
		}

		CommonDialog dialog = new CommonDialog(mContext, title, message,
				new CommonDialog.CancelButton() {
					@Override
					public void click() {
						// type "0" marks a mandatory update: declining exits the app
						if (type.equals("0")) {
							finish();
							System.exit(-1);
						}
						return;

					}
				}, new CommonDialog.OkButton() {
					@Override
					public void click() {
						downClient(item.getApkUrl(), item.getVersionName());
					}
				}, 3);

		dialog.showDialog();

	}

	protected void downClient(final String downloadUrl, final String versionName)
	{
		// Built on GlobalVariable.currentActivity with a "0%" message. Outside touches cannot
		// close it, and key presses go to the shared listener.
		progressDialog = new ProgressDialog(GlobalVariable.currentActivity);
		progressDialog.setTitle(R.string.update_client_title);
		progressDialog.setMessage(getString(R.string.update_downloading_percent, "0%"));
		progressDialog.setOnKeyListener(GlobalVariable.onKeyListener);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The download runs off the UI thread. An exception it throws is posted back through
		// runOnUiThread, because the dialog and toast must be touched on the main thread.
		new Thread()
		{

			@Override
			public void run() {

				// Here mContext is the activity field, since downClient takes no context
				// parameter; the request reports through downClientHandler.
				DownClientApkRequest downClientApkRequest = new DownClientApkRequest(mContext, downClientHandler, downloadUrl,
						versionName);
				try {
					downClientApkRequest.connetionProcess();
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							closeProgressDialog();
							showToast(getResources().getString(R.string.update_client_fail));
						}
					});
				}
			}

		}.start();
	}

	/**
	 * what 1000 carries an Intent in obj, which is started directly. Both -1 and 9999 show the
	 * system error, and any unlisted code closes the dialog and reports update failure.
	 */
	private Handler downClientHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_PROGRESSBAR:
				// For example, arg1 = 45 formats "45%" into the downloading message.
				progressDialog.setMessage(getString(R.string.update_downloading_percent, String.valueOf(msg.arg1) + "%"));
				break;
			case 1000:
				closeProgressDialog();
				Intent it = (Intent) msg.obj;
				startActivity(it);
				break;
			case 2000:
				closeProgressDialog();
				showToast(getString(R.string.network_timeout));
				break;
			case -1:
			case 9999:
				closeProgressDialog();
				showToast(getString(R.string.system_error));
				break;
			case 500:
				closeProgressDialog();
				showToast(getString(R.string.network_error));
				break;
			default:
				closeProgressDialog();
				showToast(getString(R.string.update_client_fail));
				break;
			}
		}

	};


	protected void closeProgressDialog()
	{

		// progressDialog stays null until downClient runs, so a close request before any download
		// does nothing.
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the activity becomes visible, so initClient is called on every
		// start, not only the first.
		InitManager.getInstance().initClient(mContext);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the shared stack matters because a new instance would otherwise find the kinds
		// id already last and skip embedding it.
		mActivityStack.clear();
		finish();
		GlobalVariable.GPS_ADDRESS_DETAILE = "";
	}

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{  
		if(keyCode == KeyEvent.KEYCODE_BACK )  
		{  
			long secondTime = System.currentTimeMillis();  
			// Two presses within 1000 ms exit. For example, presses at 5000 and 5600 call finish,
			// while presses at 5000 and 6200 show the toast again and reset mExitTime. After
			// finish the key still goes on to the superclass.
			if (secondTime - mExitTime > 1000){
				Toast.makeText(mContext, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
				mExitTime = secondTime;  
				return true;
			}else{
				finish();
			}
		} 
		return super.onKeyDown(keyCode, event);  
	}



	@Override
	public void onClick(View v) {
		v.getId();
	}

	/**
	 * Resets all four tab backgrounds to transparent before painting one white, so exactly one tab
	 * looks selected. The index must be one of the four TAB constants.
	 */
	private void setSelected(int index){
		if(mSelectedButton != null){
			mSelectedButton.setSelected(false);
		}
		mKindsView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mNearView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mPublishView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		mPersonView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		switch (index) {
		case TAB_KINDS_INDEX:
			mSelectedButton = mKindsButton;
			mKindsView.setBackgroundResource(R.color.white_color);
			break;
		case TAB_NEAR_INDEX:
			mSelectedButton = mNearButton;
			mNearView.setBackgroundResource(R.color.white_color);
			break;
		case TAB_PUBLISH_INDEX:
			mSelectedButton = mPublishButton;
			mPublishView.setBackgroundResource(R.color.white_color);
			break;
		case TAB_PERSON_INDEX:
			mSelectedButton = mPersonButton;
			mPersonView.setBackgroundResource(R.color.white_color);
			break;
		}
		currentIndex = index;
		mSelectedButton.setSelected(true);
	}

	/**
	 * Returns early only when id equals the last recorded id; any other id is appended, so
	 * revisiting an earlier tab grows the list. Starting with the same id lets the manager reuse
	 * that child. If it returns no window, the start is retried with FLAG_ACTIVITY_CLEAR_TOP. The
	 * child's decor view then replaces the frame's contents at full size.
	 */
	public void loadActivity(String id, Class<?> cls, Bundle params){
		if (!mActivityStack.isEmpty() && null != id) {
			if (mActivityStack.getLast().equals(id)) {
				return;
			}
		}
		mActivityStack.add(id);
		Intent intent = new Intent(this, cls);
		if (null != params) {
			intent.putExtras(params);
		}
		Window subWindow = getLocalActivityManager().startActivity(id, intent);
		View subView = null;
		if (null == subWindow){
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			subView = getLocalActivityManager().startActivity(id, intent).getDecorView();
		} else {
			subView = subWindow.getDecorView();
		}
		mContainer.removeAllViews();
		mContainer.addView(subView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * On every touch the container becomes focusable and takes focus before normal dispatch
	 * continues.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mContainer.setFocusable(true); 
		mContainer.requestFocusFromTouch();
		return super.dispatchTouchEvent(ev);
	}

	public void showToast(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

}
